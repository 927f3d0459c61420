/*
 * Each child's state field is changed together with the matching call on that child, under the
 * shared lock. begin and pause act only on a child whose state allows it, and clear always clears
 * the first child but the second only if it was started. Successes of the second child and any
 * failure are passed to the parent as this coordinator. first and second must be assigned before
 * any method is called, since they are used without null checks.
 */
package app.request;

/**
 * A {@link app.request.RequestCoordinator} that links two {@link Request}s. The first request is
 * started by {@link #begin()}; once it reports back through {@link #onRequestSuccess(Request)},
 * the second request is started.
 */
public final class PairRequestCoordinator implements RequestCoordinator, Request {
  /**
   * Both children start in CLEARED.
   */
  private static final int RUNNING = 1;
  private static final int PAUSED = 2;
  private static final int CLEARED = 3;
  private static final int FAILED = 4;
  private static final int SUCCESS = 5;

  /**
   * Every state read and write is done under this lock, except in isEquivalentTo.
   */
  public final Object lock;
  public final RequestCoordinator parent;
  public volatile Request first;
  public volatile Request second;

  public int firstState = CLEARED;
  public int secondState = CLEARED;

  public PairRequestCoordinator(Object lock, RequestCoordinator parent) {
    this.lock = lock;
    this.parent = parent;
  }

  @Override
  public boolean isAnyResourceSet() {
    synchronized (lock) {
      // True if either child has any resource.
      return first.isAnyResourceSet() || second.isAnyResourceSet();
    }
  }

  @Override
  public void onRequestSuccess(Request request) {
    synchronized (lock) {
      // Any request other than second is treated as the first one, so its success starts the
      // second.
      if (!request.equals(second)) {
        firstState = SUCCESS;
        // start the second request unless it is already running
        if (secondState != RUNNING) {
          secondState = RUNNING;
          // Example: begin sets first to RUNNING; its success sets first to SUCCESS and second to
          // RUNNING; the second's success then sets SUCCESS and notifies the parent.
          second.begin();
        }
        return;
      }

      secondState = SUCCESS;
      if (null != parent) {
        parent.onRequestSuccess(this);
      }
    }
  }

  @Override
  public RequestCoordinator getRoot() {
    synchronized (lock) {
      return (parent != null ? parent.getRoot() : this);
    }
  }

  @Override
  public void clear() {
    synchronized (lock) {
      firstState = CLEARED;
      first.clear();
      // The second is cleared only if it left CLEARED, that is, if it was started.
      if (secondState != CLEARED) {
        secondState = CLEARED;
        second.clear();
      }
    }
  }

  @Override
  public boolean canNotifyCleared(Request request) {
    synchronized (lock) {
      return parent == null || parent.canNotifyCleared(this);
    }
  }

  @Override
  public boolean canSetImage(Request request) {
    synchronized (lock) {
      if (parent != null && !parent.canSetImage(this)) {
        return false;
      }
      // before the first request has reported success only the first one may set the image
      if (firstState != SUCCESS) {
        // Example: first SUCCESS and second RUNNING allow neither child; once second is FAILED or
        // SUCCESS only the second may set the image.
        return request.equals(first);
      }
      return request.equals(second) && (secondState == FAILED || secondState == SUCCESS);
    }
  }

  @Override
  public boolean canNotifyStatusChanged(Request request) {
    synchronized (lock) {
      // Only the first child's status changes are allowed through.
      return (parent == null || parent.canNotifyStatusChanged(this)) && request.equals(first);
    }
  }

  @Override
  public boolean isCleared() {
    synchronized (lock) {
      return firstState == CLEARED && secondState == CLEARED;
    }
  }

  @Override
  public void onRequestFailed(Request request) {
    synchronized (lock) {
      // A request matching neither child changes no state but the failure is still forwarded.
      if (request.equals(first)) {
        firstState = FAILED;
      } else if (request.equals(second)) {
        secondState = FAILED;
      }

      if (parent != null) {
        parent.onRequestFailed(this);
      }
    }
  }

  @Override
  public void begin() {
    synchronized (lock) {
      // Repeated begin calls while running are ignored; only the first child is started here.
      if (firstState != RUNNING) {
        firstState = RUNNING;
        first.begin();
      }
    }
  }

  @Override
  public boolean isEquivalentTo(Request other) {
    if (!(other instanceof PairRequestCoordinator)) {
      return false;
    }
    PairRequestCoordinator thumbnailRequestCoordinator = (PairRequestCoordinator) other;
    // Compares children pairwise with another coordinator's children, outside the lock.
    return first.isEquivalentTo(thumbnailRequestCoordinator.first)
        && second.isEquivalentTo(thumbnailRequestCoordinator.second);
  }

  @Override
  public boolean isResourceSet() {
    synchronized (lock) {
      // True once the second request has succeeded.
      return secondState == SUCCESS;
    }
  }

  @Override
  public boolean isRunning() {
    synchronized (lock) {
      return firstState == RUNNING || secondState == RUNNING;
    }
  }

  @Override
  public void pause() {
    synchronized (lock) {
      // Only a RUNNING child is paused, and its state becomes PAUSED.
      if (firstState == RUNNING) {
        firstState = PAUSED;
        first.pause();
      }
      if (secondState == RUNNING) {
        secondState = PAUSED;
        second.pause();
      }
    }
  }
}
