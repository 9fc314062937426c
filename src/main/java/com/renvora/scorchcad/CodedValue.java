package com.renvora.scorchcad;

/**
 * Pairs an integer code with its raw, unparsed string value.
 */
class CodedValue {

    int code;
    String value;

    CodedValue(int i, String str) {
        this.code = i;
        this.value = str;
    }
}
