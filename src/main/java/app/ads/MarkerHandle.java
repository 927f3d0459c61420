/*
 * Interface that adds nothing to EventHandle and only narrows the type.
 */
package app.ads;

public interface MarkerHandle extends EventHandle {
}
