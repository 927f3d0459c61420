/*
 * Represents a local entry that is not a file, keyed by its JSON id. Resolving it or asking for a
 * child returns the same object, deletion does nothing and its content stream is null.
 */
package app.model;

import java.io.InputStream;

import org.json.JSONObject;

public final class ExternalFileItem extends FileItem {

	public ExternalFileItem(JSONObject json) {
		super(json);
	}

	@Override
	public boolean isFile() {
		return false;
	}

	@Override
	public boolean isLocal() {
		return true;
	}

	@Override
	public FileItem getChild(String name) {
		return this;
	}

	@Override
	public FileItem resolve() {
		return this;
	}

	@Override
	public void delete2() {
		
	}



	@Override
	public String getFileKey() {
		return getId2();
	}

	@Override
	public InputStream openContentStream() {
		return null;
	}
	
}
