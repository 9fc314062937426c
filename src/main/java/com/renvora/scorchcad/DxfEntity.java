/*
 * Collects the code/value pairs of one DXF entity and parses each value by the range its code
 * falls in. Codes 10–59, 140–147 and 1010–1059 become doubles. Codes 60–79, 90–99, 170–175,
 * 280–289 and 1060–1071 become ints, and any other code keeps its text. Each map ties a code to a
 * list, so a repeated code keeps every value in the order it arrived.
 */
package com.renvora.scorchcad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DxfEntity {

    String name;
    Map doubleValues = new HashMap();
    Map intValues = new HashMap();
    Map stringValues = new HashMap();
    Map extraValues = new HashMap();

    DxfEntity(String name) {
        this.name = name;
    }

    void addGroup(int code, String value) {
        // A value that does not parse as its code's type throws NumberFormatException out of
        // addGroup. For example, code 10 with "1.5" stores [1.5] under 10, and a second code 10
        // appends to that list.
        if ((code >= 10 && code < 60) || ((code >= 140 && code < 148) || (code >= 1010 && code < 1060))) {
            double doubleValue = Double.parseDouble(value);
            if (this.doubleValues.get(code) != null) {
                ((List) this.doubleValues.get(code)).add(Double.valueOf(doubleValue));
            } else {
                List values = new ArrayList();
                values.add(Double.valueOf(doubleValue));
                this.doubleValues.put(code, values);
            }
        } else if ((code >= 60 && code < 80) || ((code >= 90 && code < 100) || ((code >= 170 && code < 176) || ((code >= 280 && code < 290) || (code >= 1060 && code <= 1071))))) {
            int intValue = Integer.parseInt(value);
            if (this.intValues.get(code) != null) {
                ((List) this.intValues.get(code)).add(Integer.valueOf(intValue));
            } else {
                List values = new ArrayList();
                values.add(Integer.valueOf(intValue));
                this.intValues.put(code, values);
            }
        } else if (this.stringValues.get(code) != null) {
            ((List) this.stringValues.get(code)).add(value);
        } else {
            List values = new ArrayList();
            values.add(value);
            this.stringValues.put(code, values);
        }
    }
}
