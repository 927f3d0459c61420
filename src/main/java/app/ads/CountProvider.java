/*
 * Single-method interface that supplies an integer count on demand.
 */
package app.ads;

public interface CountProvider {
    int getCount();
}
