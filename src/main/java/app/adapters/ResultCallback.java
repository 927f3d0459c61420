package app.adapters;

import app.model.FileItem;

/**
 * callback receiving a result under a key
 */
public interface ResultCallback{
	/**
	 * Receives a file item under the given key.
	 */
	void onResult(String key, FileItem result);
}
