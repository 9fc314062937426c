package com.renvora.scorchcad;

import java.util.List;

class FunctionDef {

    List parameters;
    private String body;

    public FunctionDef(List parameters, String body) {
        this.parameters = parameters;
        this.body = body;
    }

    /**
     * Returns the stored list itself, so changes through it affect this definition.
     */
    public List getParameters() {
        return this.parameters;
    }

    public String getBody() {
        return this.body;
    }

    /**
     * A null parameter list prints as "function()". Output ends with a newline, e.g. ["a", "b"]
     * and "a+b" give "function(a, b) = a+b\n".
     */
    public String toString() {
        String str = "function(";
        if (this.parameters != null) {
            int i = 0;
            while (true) {
                int i2 = i;
                if (i2 >= this.parameters.size()) {
                    break;
                }
                str = String.valueOf(str) + (i2 > 0 ? ", " : "") + this.parameters.get(i2);
                i = i2 + 1;
            }
        }
        return String.valueOf(str) + ") = " + this.body + "\n";
    }
}
