package app.dropbox;

import android.util.Log;

import core.DbxDownloader;
import core.DbxException;
import core.DbxUploader;
import core.DbxWrappedException;

import files.DbxUserFilesRequests;
import files.DownloadArg;
import files.DownloadError;
import files.DownloadErrorException;
import files.FileMetadata;
import files.ThumbnailArg;
import files.ThumbnailError;
import files.ThumbnailErrorException;
import files.ThumbnailFormat;
import files.ThumbnailMode;
import files.ThumbnailSize;
import files.UploadArg;
import files.UploadError;
import files.UploadErrorException;
import files.UploadUploader;
import files.WriteMode;

import http.HttpRequestor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import app.model.FileItem;

import org.json.JSONObject;

import v2.DbxClientV2;
import v2.DbxClientV2Base;
import v2.DbxRawClientV2;

public final class DropboxFile extends FileItem {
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
	public boolean isDirectory() {
		return true;
	}
	
	@Override
	public OutputStream getOutputStream() {
		return null;
	}
	
	@Override
	public InputStream getThumbnailStream() {
		try{
			ThumbnailFormat thumbnailFormat = ThumbnailFormat.JPEG;
			DbxClientV2Base client = getClient();
			try{
				DbxUserFilesRequests filesRequests = client.files;
				String path = getId();
				if(path == null){
					throw new IllegalArgumentException("Required value for 'path' is null");
				}
				// Accepts absolute paths (newlines allowed), "id:" references, revisions of at
				// least nine hex digits, or namespace ids with an optional path.
				if(!Pattern.matches("(/(.|[\\r\\n])*|id:.*)|(rev:[0-9a-f]{9,})|(ns:[0-9]+(/.*)?)", path)){
					throw new IllegalArgumentException("String 'path' does not match pattern");
				}
				ThumbnailMode thumbnailMode = ThumbnailMode.STRICT;
				ThumbnailSize thumbnailSize = ThumbnailSize.W1024H768;
				ThumbnailArg thumbnailArg = new ThumbnailArg(path, thumbnailFormat, thumbnailSize, thumbnailMode);
				List headers = Collections.emptyList();
				DbxDownloader downloader;
				try{
					DbxRawClientV2 rawClient = filesRequests.client;
					String host = rawClient.host.content;
					ThumbnailArg.Serializer argSerializer = ThumbnailArg.Serializer.INSTANCE;
					FileMetadata.Serializer resultSerializer = FileMetadata.Serializer.INSTANCE;
					// A thumbnail error from the server is unwrapped into a typed
					// ThumbnailErrorException and then surfaced as an IOException.
					downloader = rawClient.downloadStyle(host, "2/files/get_thumbnail", thumbnailArg, headers, argSerializer, ThumbnailError.Serializer.INSTANCE);
				}catch(DbxWrappedException e){
					throw new ThumbnailErrorException(e.requestId, e.userMessage, (ThumbnailError) e.errValue);
				}
				if(downloader.closed){
					throw new IllegalStateException("This downloader is already closed.");
				}
				// The caller owns the returned body stream and must close it; the downloader is
				// not closed here.
				return downloader.body;
			}catch(DbxException e){
				throw new IOException(e);
			}
		}catch(Throwable undeclared){
			throw sneakyThrow(undeclared);
		}
	}

	@Override
	public FileItem getChild(String name) throws DbxException {
		String parentId = getParentId();
		String childPath = null;
		// Avoids a double slash at root, e.g. "/" + "a" gives "/a", while "/docs" gives "/docs/a".
		if(parentId.equals("/")){
			childPath = parentId + name;
		}else{
			childPath = parentId + "/" + name;
		}
		// The server move happens before the local fields change, so a failed move leaves this
		// object unchanged.
		getClient().files.move(getId(), childPath);
		setName(name);
		setId(childPath);
		return this;
	}

	@Override
	public boolean isMovableTo(FileItem item) {
		// Moves are allowed only between Dropbox items of the same account id.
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

	@Override
	public FileItem resolve() {
		String parentId = getParentId();
		String absName = "";
		if(parentId.equals("/")){
			absName = parentId + getName();
		}else{
			absName = parentId + "/" + getName();
		}
		DbxUserFilesRequests filesRequests = getClient().files;
		// Uploads an empty file at the new path
		UploadArg uploadArg = new UploadArg(absName, WriteMode.ADD, false, null, false, null, false, null);
		DbxRawClientV2 rawClient = filesRequests.client;
		HttpRequestor.Uploader pendingUpload = rawClient.uploadStyle(rawClient.host.content, "2/files/upload", uploadArg, UploadArg.Serializer.INSTANCE);
		DbxUploader<FileMetadata, UploadError, UploadErrorException> uploadSessionHandle = new UploadUploader(pendingUpload, filesRequests.client.userId);
		uploadSessionHandle.finish();
		uploadSessionHandle.close();
		setId(absName);
		setSize(0L);
		setUpdatedTime(System.currentTimeMillis()/1000L);
		setHidden(0);
		return this;
	}

	@Override
	public void delete() throws DbxException {
		getClient().files.delete(getId());
	}

	@Override
	public String getFileKey() {
		try{
			getClient().files.getMetadata(getId());
		}catch(Exception e){
			return null;
		}
		return getId();
	}

	@Override
	public FileItem getParent() {
		// The root needs no server lookup and gets zeroed size and time.
		if(getName().equals("/")){
			setId(getName());
			setSize(0L);
			setUpdatedTime(0L);
			setHidden(0);
			return this;
		}
		String key = getId();
		FileMetadata metadata;
		try{
			metadata = (FileMetadata) getClient().files.getMetadata(key);
		}catch(Exception e){
			// Any lookup failure, including the metadata not being a file, returns null.
			return null;
		}
		setId(key);
		setSize(metadata.size);
		// Stored in milliseconds here, unlike the seconds stored by resolve.
		setUpdatedTime(metadata.clientModified.getTime());
		setHidden(0);
		return this;
	}

	@Override
	public InputStream getInputStream() {
		try{
			InputStream in;
			// Opens the download while holding this object's lock, so concurrent calls on one item
			// open their streams one at a time.
			synchronized(this){
				Log.d("a", "getInputStream start1 "+Thread.currentThread().getName()+":"+Thread.currentThread().getId());
				DbxDownloader downloader;
				try{
					DbxUserFilesRequests client = getClient().files;
					String path = getId();
					DownloadArg downloadArg = new DownloadArg(path, null);
					List headers = Collections.emptyList();
					try{
						DbxRawClientV2 rawClient = client.client;
						String host = rawClient.host.content;
						DownloadArg.Serializer argSerializer = DownloadArg.Serializer.INSTANCE;
						FileMetadata.Serializer resultSerializer = FileMetadata.Serializer.INSTANCE;
						downloader = rawClient.downloadStyle(host, "2/files/download", downloadArg, headers, argSerializer, DownloadError.Serializer.INSTANCE);
					}catch(DbxWrappedException e){
						throw new DownloadErrorException(e.requestId, e.userMessage, (DownloadError) e.errValue);
					}
				}catch(Exception e){
					Log.d("a", "getInputStream start1 "+Thread.currentThread().getName()+":"+Thread.currentThread().getId()+" "+e.getLocalizedMessage());
					// Retries the download once
					DbxUserFilesRequests downloadClient = getClient().files;
					String path = getId();
					DownloadArg downloadArg = new DownloadArg(path, null);
					List headers = Collections.emptyList();
					try{
						DbxRawClientV2 rawClient = downloadClient.client;
						String host = rawClient.host.content;
						DownloadArg.Serializer argSerializer = DownloadArg.Serializer.INSTANCE;
						FileMetadata.Serializer resultSerializer = FileMetadata.Serializer.INSTANCE;
						downloader = rawClient.downloadStyle(host, "2/files/download", downloadArg, headers, argSerializer, DownloadError.Serializer.INSTANCE);
					}catch(DbxWrappedException retryError){
						throw new DownloadErrorException(retryError.requestId, retryError.userMessage, (DownloadError) retryError.errValue);
					}
				}
				if(downloader.closed){
					throw new IllegalStateException("This downloader is already closed.");
				}
				in = downloader.body;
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
		throw (T) thrown;
	}
}
