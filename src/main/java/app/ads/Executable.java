/*
 * Single-method interface for an action run with no arguments and no result.
 */
package app.ads;

public interface Executable {
    void execute();
}
