/*
 * Declares a final class with no members, so nothing in it runs.
 */
package ph.talrolor.blurbgdpmaker;

public final class EmptyHolder {
}
