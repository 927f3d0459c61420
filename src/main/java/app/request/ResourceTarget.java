/*
 * Abstract ResourceSlot adding an isReady query; subclasses implement all three methods.
 */
package app.request;

@Deprecated
public abstract class ResourceTarget<ResourceT> implements ResourceSlot<ResourceT> {
    public abstract boolean isReady();
}
