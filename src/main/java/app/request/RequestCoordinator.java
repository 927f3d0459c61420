package app.request;

/**
 * Coordinates one or more {@link Request}s, which report back to it.
 */
public interface RequestCoordinator {
  RequestCoordinator getRoot();

  boolean isAnyResourceSet();

  /**
   * The can* methods let a request ask before acting. A false result means the request must not
   * act.
   */
  boolean canSetImage(Request request);

  boolean canNotifyStatusChanged(Request request);

  boolean canNotifyCleared(Request request);

  void onRequestSuccess(Request request);

  void onRequestFailed(Request request);
}
