/*
 * Holds one optional Attachable value that can be set, read or cleared back to null.
 */
package model;

public class ValueHolder<T extends Attachable> {
    private T value;

    public void setValue(T value) {
        this.value = value;
    }

    public void clear() {
        this.value = null;
    }

    public T getValue() {
        return this.value;
    }

    protected boolean hasValue() {
        return this.value != null;
    }
}
