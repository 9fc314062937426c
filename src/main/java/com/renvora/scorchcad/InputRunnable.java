/*
 * Holds an int set through setValue for a task to read. run throws an Error, so the class is only
 * usable through subclasses that override run.
 */
package com.renvora.scorchcad;

class InputRunnable implements Runnable {

    public int value;

    public void setValue(int i) {
        this.value = i;
    }

    @Override
    public void run() {
        throw new Error("Default run() in Input_Runnable called");
    }
}
