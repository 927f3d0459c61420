/*
 * Concrete options type whose static of builds an instance with a transition set; equality defers
 * to the superclass, but only against other RequestOptionsBase instances.
 */
package app.request;

import app.image.ImageTransition;

public class RequestOptionsBase extends RequestOptions<RequestOptionsBase> {

  public static RequestOptionsBase of(ImageTransition transition) {
    return new RequestOptionsBase().transition(transition);
  }

  @Override
  public final boolean equals(Object o) {
    if (o instanceof RequestOptionsBase) {
      return super.equals(o);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return super.hashCode();
  }
}
