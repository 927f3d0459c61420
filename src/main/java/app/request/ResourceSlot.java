/*
 * Reports whether a resource's load failed or it is ready.
 */
package app.request;

public interface ResourceSlot<R> {

   boolean isLoadFailed();

   boolean isResourceReady();
}
