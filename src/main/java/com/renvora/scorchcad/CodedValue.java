/*
 * Holds one integer group code together with the text value read for it.
 */
package com.renvora.scorchcad;

class CodedValue {

    int code;
    String value;

    CodedValue(int code, String value) {
        this.code = code;
        this.value = value;
    }
}
