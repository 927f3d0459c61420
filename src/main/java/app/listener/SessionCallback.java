/*
 * Callback identified by a key that receives a session once delivered.
 */
package app.listener;

public interface SessionCallback{
    String getKey();
    void deliver(Session session);
}
