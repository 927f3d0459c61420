/*
 * Represents a remote Dropbox entry whose id is its Dropbox path, reaching the client through the
 * info field, which must be a DropboxAccount. Most methods pass that path to the client's files
 * requests, then update this item's id, name, size, time and hidden flag in place. Stream methods
 * rethrow checked Dropbox errors unchecked through sneakyThrow, so the overridden signatures need
 * not declare them.
 */
package app.dropbox;

import android.util.Log;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxUploader;
import com.dropbox.core.DbxWrappedException;

import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.files.DownloadError;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ThumbnailError;
import com.dropbox.core.v2.files.ThumbnailErrorException;
import com.dropbox.core.v2.files.ThumbnailFormat;
import com.dropbox.core.v2.files.ThumbnailMode;
import com.dropbox.core.v2.files.ThumbnailSize;
import com.dropbox.core.v2.files.UploadError;
import com.dropbox.core.v2.files.UploadErrorException;
import com.dropbox.core.v2.files.UploadUploader;
import com.dropbox.core.v2.files.WriteMode;

import com.dropbox.core.http.HttpRequestor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import app.model.FileItem;

import org.json.JSONObject;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.DbxClientV2Base;

public final class DropboxFile extends FileItem {
	/**
	 * Casts info to DropboxAccount, so an item whose info is anything else throws
	 * ClassCastException here.
	 */
	public DbxClientV2 getClient() {
		DropboxAccount account = (DropboxAccount) info;
		return account.client;
	}
	
	@Override
	public boolean isLocal() {
		return false;
	}
	
	public DropboxFile(JSONObject json) {
		super(json);
		
	}
	
	@Override
	public boolean isFile() {
		return true;
	}
	
	@Override
	public OutputStream openOutputStream2() {
		return null;
	}
	
	/**
	 * Opens a JPEG thumbnail of the entry, 1024 by 768 in strict mode, rather than the file
	 * content.
	 */
	@Override
	public InputStream openStream() {
		try{
			ThumbnailFormat thumbnailFormat = ThumbnailFormat.JPEG;
			DbxClientV2Base client = getClient();
			try{
				DbxUserFilesRequests filesRequests = client.files();
				String path = getId2();
				if(path == null){
					throw new IllegalArgumentException("Required value for 'path' is null");
				}
				// Accepts a path starting with a slash, an id: reference, rev: with at least nine
				// lowercase hex digits, or ns: with digits and an optional subpath; anything else
				// is rejected before any request.
				if(!Pattern.matches("(/(.|[\\r\\n])*|id:.*)|(rev:[0-9a-f]{9,})|(ns:[0-9]+(/.*)?)", path)){
					throw new IllegalArgumentException("String 'path' does not match pattern");
				}
				ThumbnailMode thumbnailMode = ThumbnailMode.STRICT;
				ThumbnailSize thumbnailSize = ThumbnailSize.W1024H768;
				List headers = Collections.emptyList();
				DbxDownloader downloader;
				try{
					downloader = filesRequests.getThumbnailBuilder(path).withFormat(thumbnailFormat).withSize(thumbnailSize).withMode(thumbnailMode).start();
				}catch(ThumbnailErrorException e){
					throw e;
				}
				return downloader.getInputStream();
			}catch(DbxException e){
				throw new IOException(e);
			}
		}catch(Throwable undeclared){
			throw sneakyThrow(undeclared);
		}
	}

	/**
	 * Moves the entry to a sibling path built from the parent id and the given name, then updates
	 * this item and returns it; parent "/" with name "a.txt" gives "/a.txt", parent "/docs" gives
	 * "/docs/a.txt".
	 */
	@Override
	public FileItem getChild(String name) throws DbxException {
		String parentId = getParentId();
		String childPath = null;
		if(parentId.equals("/")){
			childPath = parentId + name;
		}else{
			childPath = parentId + "/" + name;
		}
		getClient().files().move(getId2(), childPath);
		setName(name);
		setId(childPath);
		return this;
	}

	/**
	 * Only Dropbox files or folders whose account id equals this item's account id count as
	 * targets.
	 */
	@Override
	public boolean isMovableTo(FileItem item) {
		if(item.getType().equals("DROPBOX_FOLDER") || item.getType().equals("DROPBOX_FILE") ){
			DropboxAccount srcAccount = (DropboxAccount) info;
			String srcAccountId = srcAccount.id;
			DropboxAccount destAccount = (DropboxAccount) item.getInfo();
			String destAccountId = destAccount.id;
			if(destAccountId.equals(srcAccountId)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates an empty file at the parent path plus the current name, in add mode without
	 * autorename, then sets the id to that path, the size to zero and the time to now.
	 */
	@Override
	public FileItem resolve() throws DbxException {
		String parentId = getParentId();
		String absName = "";
		if(parentId.equals("/")){
			absName = parentId + getName2();
		}else{
			absName = parentId + "/" + getName2();
		}
		DbxUserFilesRequests filesRequests = getClient().files();
		// Uploads an empty file at the new path
		DbxUploader<FileMetadata, UploadError, UploadErrorException> uploadSessionHandle = filesRequests.uploadBuilder(absName).withMode(WriteMode.ADD).withAutorename(false).withMute(false).withStrictConflict(false).start();
		// Finishing with no data written leaves a zero-byte file at the path.
		uploadSessionHandle.finish();
		uploadSessionHandle.close();
		setId(absName);
		setSize(0L);
		setUpdatedTime(System.currentTimeMillis());
		setHidden(0);
		return this;
	}

	@Override
	public void delete2() throws DbxException {
		getClient().files().delete(getId2());
	}

	/**
	 * Returns the path only when a metadata lookup for it succeeds; any failure gives null.
	 */
	@Override
	public String getFileKey() {
		try{
			getClient().files().getMetadata(getId2());
		}catch(Exception e){
			return null;
		}
		return getId2();
	}

	/**
	 * For the name "/" the id becomes "/" with zeroed size and time; otherwise size and
	 * client-modified time are refreshed from metadata, and a failed lookup or non-file metadata
	 * gives null.
	 */
	@Override
	public FileItem getParent() {
		if(getName2().equals("/")){
			setId(getName2());
			setSize(0L);
			setUpdatedTime(0L);
			setHidden(0);
			return this;
		}
		String key = getId2();
		FileMetadata metadata;
		try{
			metadata = (FileMetadata) getClient().files().getMetadata(key);
		}catch(Exception e){
			return null;
		}
		setId(key);
		setSize(metadata.getSize());
		setUpdatedTime(metadata.getClientModified().getTime());
		setHidden(0);
		return this;
	}

	/**
	 * The download starts while this item's lock is held, so callers on the same item start one at
	 * a time; any exception on the first try leads to one more attempt, whose failure propagates.
	 */
	@Override
	public InputStream openContentStream() {
		try{
			InputStream in;
			synchronized(this){
				Log.d("a", "getInputStream start1 "+Thread.currentThread().getName()+":"+Thread.currentThread().getId());
				DbxDownloader downloader;
				try{
					DbxUserFilesRequests client = getClient().files();
					String path = getId2();
					List headers = Collections.emptyList();
					try{
						downloader = client.download(path, null);
					}catch(DownloadErrorException e){
						throw e;
					}
				}catch(Exception e){
					Log.d("a", "getInputStream start1 "+Thread.currentThread().getName()+":"+Thread.currentThread().getId()+" "+e.getLocalizedMessage());
					// Retries the download once
					DbxUserFilesRequests downloadClient = getClient().files();
					String path = getId2();
					List headers = Collections.emptyList();
					try{
						downloader = downloadClient.download(path, null);
					}catch(DownloadErrorException retryError){
						throw retryError;
					}
				}
				in = downloader.getInputStream();
				Log.d("a", "getInputStream start1 instream received "+Thread.currentThread().getName()+":"+Thread.currentThread().getId());
			}
			return in;
		}catch(Throwable undeclared){
			throw sneakyThrow(undeclared);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the original throwable is thrown unchanged; the return type only
		// lets callers write throw.
		throw (T) thrown;
	}
}
