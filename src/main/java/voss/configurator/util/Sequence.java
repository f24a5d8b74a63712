/*
 * Counter starting from zero; the first nextValue call returns 1.
 */
package voss.configurator.util;

public class Sequence {
    private int value = 0;

    public int nextValue() {
        return ++value;
    }

    public int currentValue() {
        return value;
    }
}
