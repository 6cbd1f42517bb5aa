/*
 * Holds one constant, ALL, which MediaPicker.selectionMode stores in the config's selection.
 */
package m5;

public enum SelectionMode {
    ALL
}
