/*
 * Stands in for another FileItem held in the public delegate field. It has no JSON of its own,
 * reports itself as a remote file and returns itself for resolve and for any child name. It
 * forwards content, label, id, type and update time to the delegate, which must be assigned before
 * those calls.
 */
package app.model;

import java.io.InputStream;

public final class DelegatingFileItem extends FileItem{

	public DelegatingFileItem() {
        super(null);
	}

	public FileItem delegate = null;

	@Override
	public FileItem resolve() {
		return this;
	}
	@Override
	public boolean isFile() {
		return true;
	}
	@Override
	public boolean isLocal() {
		return false;
	}

	@Override
	public void delete2() {
	}
	
	@Override
	public InputStream openContentStream() {
		
		try {
			// Reads through the delegate's openStream rather than its openContentStream.
			return delegate.openStream();
			
		} catch (Exception e) {
			throw e;
		}
	}
	@Override
	public FileItem getChild(String name) {
		return this;
	}

	@Override
	public ItemLabel getInfo() {
		return delegate.getInfo();
	}

	@Override
	public String getId2(){
		return delegate.getId2();
	}
	@Override
	public String getType(){
		return delegate.getType();
	}

	@Override
	public long getUpdatedTime() {
		return delegate.getUpdatedTime();
	}
}
