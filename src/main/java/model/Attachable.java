package model;

/**
 * Marks a view that a ValueHolder can hold while it is attached.
 */
public interface Attachable {
}
