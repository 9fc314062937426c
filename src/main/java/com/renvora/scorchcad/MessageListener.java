/*
 * One-method callback; each listener here forwards the string to an activity method.
 */
package com.renvora.scorchcad;

/**
 * Receives the path that a FileChooser hands on.
 */
interface MessageListener {
    void write(String text);
}
