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

    DxfEntity(String name2) {
        this.name = name2;
    }

    /**
     * Codes 10–59, 140–147 and 1010–1059 are parsed as double. Codes 60–79, 90–99, 170–175,
     * 280–289 and 1060–1071 are parsed as int. Anything else is kept as text. Unparsable text
     * throws NumberFormatException.
     */
    void addGroup(int i, String str) {
        if ((i >= 10 && i < 60) || ((i >= 140 && i < 148) || (i >= 1010 && i < 1060))) {
            double doubleValue = Double.parseDouble(str);
            // Repeated codes accumulate in arrival order, e.g. several code 10 groups become one
            // list of x values.
            if (this.doubleValues.get(i) != null) {
                ((List) this.doubleValues.get(i)).add(Double.valueOf(doubleValue));
            } else {
                List arrayList = new ArrayList();
                arrayList.add(Double.valueOf(doubleValue));
                this.doubleValues.put(i, arrayList);
            }
        } else if ((i >= 60 && i < 80) || ((i >= 90 && i < 100) || ((i >= 170 && i < 176) || ((i >= 280 && i < 290) || (i >= 1060 && i <= 1071))))) {
            int parseInt = Integer.parseInt(str);
            if (this.intValues.get(i) != null) {
                ((List) this.intValues.get(i)).add(Integer.valueOf(parseInt));
            } else {
                List arrayList2 = new ArrayList();
                arrayList2.add(Integer.valueOf(parseInt));
                this.intValues.put(i, arrayList2);
            }
        } else if (this.stringValues.get(i) != null) {
            ((List) this.stringValues.get(i)).add(str);
        } else {
            List arrayList3 = new ArrayList();
            arrayList3.add(str);
            this.stringValues.put(i, arrayList3);
        }
    }
}
