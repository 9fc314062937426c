/*
 * Holds the name and raw value text of one parsed argument and prints it back as it would be
 * written: the bare value, the bare name, or name=value.
 */
package com.renvora.scorchcad;

/**
 * A parameter or argument as the parser reads it: a name (empty when positional) and the
 * unevaluated text of its value (empty when none is given).
 */
class Argument {

    private final String name;
    private final String value;

    Argument(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        if (name.length() == 0) return value;
        if (value.length() == 0) return name;
        return name + "=" + value;
    }
}
