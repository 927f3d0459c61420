/*
 * Marks a closeable session that callbacks receive through deliver.
 */
package app.listener;

import java.io.Closeable;

public interface Session extends Closeable{}
