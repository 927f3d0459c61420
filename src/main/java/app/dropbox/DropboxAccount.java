/*
 * Holds a Dropbox client with its account id and name; the id doubles as the item label.
 */
package app.dropbox;

import app.model.ItemLabel;

import com.dropbox.core.v2.DbxClientV2;

public final class DropboxAccount extends ItemLabel {
	public DbxClientV2 client;
	public String id;
	public String name;
	
	public DropboxAccount(DbxClientV2 client, String id, String name){
		this.client = client;
		this.id = id;
		this.name = name;
	}
	
	@Override
	public String getLabel() {
		return id;
	}
}
