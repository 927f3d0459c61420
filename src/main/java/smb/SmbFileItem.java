/*
 * Represents a folder on an SMB server whose id is a slash path: the first segment names the
 * share, and getDiskShare resolves it through the SmbConnection held in info. The root id "/"
 * lists the server's shares by binding to the SRVSVC named pipe over IPC$ and sending
 * NetrShareEnum requests directly. Any other id lists directory entries through DiskShare.list.
 * Every child or copied file is built as a JSON object and turned into an item by FileItemFactory,
 * and info is copied onto it. Copying into the folder uses a server-side remote copy when
 * isMovableTo finds the same connection key, and streams bytes otherwise.
 */
package smb;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.mserref.NtStatus;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2CreateOptions;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.protocol.transport.TransportException;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskEntry;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;
import com.hierynomus.smbj.share.PipeShare;
import com.hierynomus.smbj.share.Share;
import com.quarelia.filex.R;
import com.rapid7.client.dcerpc.Interface;
import com.rapid7.client.dcerpc.PDUType;
import com.rapid7.client.dcerpc.PFCFlag;
import com.rapid7.client.dcerpc.RPCException;
import com.rapid7.client.dcerpc.io.PacketInput;
import com.rapid7.client.dcerpc.io.PacketOutput;
import com.rapid7.client.dcerpc.io.ndr.Alignment;
import com.rapid7.client.dcerpc.messages.BindRequest;
import com.rapid7.client.dcerpc.messages.BindResponse;
import com.rapid7.client.dcerpc.messages.Request;
import com.rapid7.client.dcerpc.messages.Response;
import com.rapid7.client.dcerpc.mserref.SystemErrorCode;
import com.rapid7.client.dcerpc.mssrvs.dto.NetShareInfo0;
import com.rapid7.client.dcerpc.mssrvs.messages.NetrOpCode;
import com.rapid7.client.dcerpc.mssrvs.objects.ShareEnumStruct;
import com.rapid7.client.dcerpc.mssrvs.objects.ShareInfo0;
import com.rapid7.client.dcerpc.mssrvs.objects.ShareInfoContainer;
import com.rapid7.client.dcerpc.objects.WChar;
import com.rapid7.client.dcerpc.transport.SMBTransport;
import com.rapid7.client.dcerpc.transport.SMBTransportFactories;
import com.rapid7.client.dcerpc.transport.exceptions.RPCFaultException;
import com.rapid7.helper.smbj.share.NamedPipe;

import app.util.AppUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

import com.dropbox.core.DbxException;

import app.model.FileItem;
import app.model.SearchFilter;
import app.task.TransferTask;
import app.factory.FileItemFactory;

/**
 * Folder item on an SMB share; info must be an SmbConnection, because most methods cast it to one.
 */
public final class SmbFileItem extends FileItem{

	public SmbFileItem(JSONObject object) {
		super(object);
	}

	@Override
	public boolean isLocal(){
		return false;
	}

	@Override
	public boolean isFile(){
		return false;
	}

	@Override
	public int getPriority(){
		return R.drawable.ic_folder_smb;
	}

	@SneakyThrows
	@Override
	public FileItem moveInto(FileItem target, String name, TransferTask track) throws IOException, JSONException{
		File dst = null;
		File src = null;
		name = name == null ? target.getName2() : name;
		boolean sameShare = isMovableTo(target);
		if(sameShare){
			// Same-connection path: the source is opened on target's own share, and the
			// destination on this folder's share. FILE_OVERWRITE_IF replaces an existing file of
			// that name or creates a new one. remoteCopyTo then copies on the server without
			// moving data through this client.
			String sOrig = AppUtils2.getPathAfterRoot(target.getId2());
			DiskShare connDisk = ((SmbFile)target).getShareConnection();
			try{
				src = connDisk.openFile(sOrig, EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
				sOrig = AppUtils2.getPathAfterRoot(getId2() + "/" + name);
				dst = getDiskShare().openFile(sOrig, EnumSet.of(AccessMask.GENERIC_WRITE), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OVERWRITE_IF, null);
				src.remoteCopyTo(dst);
			}catch(Throwable e){
				if(src != null){
					src.close();
				}
				if(dst != null){
					dst.close();
				}
				throw e;
			}
			src.close();
			dst.close();
			// A server-side copy reports no partial progress, so the whole source size is added in
			// one step.
			if(track != null){
				track.addProgress(target.getSize());
			}
		}else{
			// Cross-connection path: the destination is opened first, then the source stream is
			// copied in 1024-byte blocks, and each block is reported to track as it is written.
			int ammount = 0;
			byte[] block = new byte[1024];
			OutputStream ostr= null;
			InputStream istr = null;
			String sOrig = AppUtils2.getPathAfterRoot(getId2() + "/" + name);
			DiskShare connDisk = getDiskShare();
			dst = connDisk.openFile(sOrig, EnumSet.of(AccessMask.GENERIC_WRITE), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OVERWRITE_IF, null);
			try{
				ostr= dst.getOutputStream();
				istr = target.openContentStream();
				while((ammount = istr.read(block)) > 0){
					ostr.write(block, 0, ammount);
					if(track != null){
						track.addProgress(ammount);
					}
				}
				if(track != null){
					track.addProgress(ammount);
				}
				istr.close();
			}catch(Throwable e){
				if(ostr != null){
					ostr.close();
				}
				dst.close();
				if(istr != null){
					istr.close();
				}
				throw e;
			}
			ostr.close();
			dst.close();
			dst.close();
		}
		// Builds the result from the server's view of the new file. Reopening it for reading gives
		// its actual end-of-file size and change time after the copy.
		JSONObject object = new JSONObject();
		object.put("type", "SKY_SMB_FILE2");
		object.put("root_type", getRootType());
		object.put("name", name);
		String fPath = getId2() + "/" + name;
		object.put("id", fPath);
		object.put("auth_id", info.getLabel());
		object.put("parent_id", getId2());
		String sOrig = AppUtils2.getPathAfterRoot(fPath);
		DiskShare connDisk = getDiskShare();
		File file = connDisk.openFile(sOrig, EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
		object.put("size", file.getFileInformation().getStandardInformation().getEndOfFile());
		object.put("updated_time", file.getFileInformation().getBasicInformation().getChangeTime().toEpochMillis());
		file.close();
		FileItem fresh = FileItemFactory.fromJson(object);
		fresh.info = info;
		return fresh;
	}

	@Override
	public boolean isMovableTo(FileItem target){
		if(target.getType().equals("SKY_SMB_FOLDER2") || target.getType().equals("SKY_SMB_FILE2")){
			SmbConnection origConn = (SmbConnection) info;
			SmbConnection destConn = (SmbConnection) (target.getInfo());
			if(origConn.credentials.connectionKey().equals(destConn.credentials.connectionKey())){
				return true;
			}
		}
		return false;
	}

	@Override
	public ArrayList filterChildren(SearchFilter filter, boolean extendeable, String filterTerm){
		// Lists every child first, then keeps those whose lower-cased name, file flag and size
		// pass filter.matches. The extendeable flag is only passed through to listChildren.
		ArrayList cs = listChildren(extendeable);
		ArrayList allowed = new ArrayList();
		for(FileItem child : (ArrayList<FileItem>)cs){
			if(child.isLocal()){
				child.getSize();
			}
			if(filter.matches(child.getName2().toLowerCase(), child.isFile(), child.getSize())){
				allowed.add(child);
			}
		}
		return allowed;
	}

	@Override
	public FileItem findChild(String name) throws IOException, JSONException, DbxException{
		// Builds a file-typed item for name directly under this folder without querying the
		// server, then calls resolve to fill in its metadata. A second resolve runs if getParent
		// reports null.
		String fPath =getId2() + "/" +  name;
		JSONObject object = new JSONObject();
		object.put("type", "SKY_SMB_FILE2");
		object.put("name", name);
		object.put("id", fPath);
		object.put("parent_id", getId2());
		object.put("auth_id", info.getLabel());
		FileItem fileItem = FileItemFactory.fromJson(object);
		fileItem.info = info;
		fileItem.context = context;
		fileItem.resolve();
		if(fileItem.getParent() == null){
			fileItem.resolve();
		}
		return fileItem;
	}

	/**
	 * The share name is the first path segment after the leading character. For example, id
	 * "/docs/a/b" becomes "docs/a/b"; '/' is found at index 4, giving "docs". The id must
	 * therefore start with a one-character prefix such as '/'.
	 */
	public DiskShare getDiskShare(){
		SmbConnection conn = (SmbConnection) info;
		String sPath = getId2().substring(1);
		int idx = sPath.indexOf('/');
		if(idx >= 0){
			sPath = sPath.substring(0,idx);
		}
		return conn.getShare(sPath);
	}

	@Override
	public String getFileKey(){
		// Acts as an existence check: it returns the id only while the folder still exists on the
		// share, and null otherwise.
		String sPath = AppUtils2.getPathAfterRoot(getId2());
		DiskShare connDisk = getDiskShare();
		boolean exists = connDisk.folderExists(sPath);
		if(exists){
			return getId2();
		}else{
			return null;
		}
	}

	@Override
	public void delete2(){
		// The true flag makes rmdir recursive, so the folder's contents are removed along with it.
		String sPath = AppUtils2.getPathAfterRoot(getId2());
		DiskShare connDisk = getDiskShare();
		connDisk.rmdir(sPath, true);
	}

	@Override
	public FileItem getParent(){
		if(getName2().equals("/")){
			setId(getName2());
			setSize(0);
			setUpdatedTime(0);
			setHidden(0);
			return this;
		}else if(getParentId().equals("/")){
			setId(getParentId() + getName2());
			setSize(0);
			setUpdatedTime(0);
			setHidden(0);
			return this;
		}else{
			// Deeper folders, for example parent "/docs/a" and name "b", get id "/docs/a/b". This
			// branch returns null when no folder exists at that path.
			String path = getParentId() + "/" +  getName2();
			setId(path);
			String sPath = AppUtils2.getPathAfterRoot(getId2());
			DiskShare connDisk = getDiskShare();
			boolean exists = connDisk.folderExists(sPath);
			if(exists){
				setId(getId2());
				setSize(0);
				long time = connDisk.getFileInformation(sPath).getBasicInformation().getChangeTime().toEpochMillis();
				setUpdatedTime(time);
				setUpdatedTime(0);
				setHidden(0);
				return this;
			}else{
				return null;
			}
		}
	}

	@Override
	public FileItem resolve(){
		// Rebuilds the id from parent id and name, creates the directory if it is missing, then
		// reads its change time. Resolving a folder can therefore create it on the server.
		String parentId = getParentId();
		String path = parentId + "/" +  getName2();
		setId(path);
		String sPath = AppUtils2.getPathAfterRoot(getId2());
		DiskShare connDisk = getDiskShare();
		boolean exists = connDisk.folderExists(sPath);
		DiskEntry file = null;
		if(!exists){
			// FILE_CREATE fails if any entry with this name already exists. This call is reached
			// only after folderExists returned false.
			file = connDisk.open(sPath, EnumSet.of(AccessMask.FILE_LIST_DIRECTORY, AccessMask.FILE_ADD_SUBDIRECTORY), EnumSet.of(FileAttributes.FILE_ATTRIBUTE_DIRECTORY), SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_CREATE, EnumSet.of(SMB2CreateOptions.FILE_DIRECTORY_FILE));
			file.close();
		}
		setSize(0);
		// Reopened with a new handle because the creating handle is closed, and because an
		// existing folder was never opened above.
		file = getDiskShare().open(sPath, EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
		long time = file.getFileInformation().getBasicInformation().getChangeTime().toEpochMillis();
		setUpdatedTime(time);
		file.close();
		setHidden(0);
		return this;
	}

	@Override
	public String getRootName(){
		SmbConnection conn = (SmbConnection) info;
		return "//" + conn.host;
	}

	@Override
	public FileItem getChild(String name){
		String fPath = getParentId() + "/" +  name;
		String sPath = AppUtils2.getPathAfterRoot(fPath);
		String sParentPath = AppUtils2.getPathAfterRoot(getId2());
		DiskShare connDisk = getDiskShare();
		// The handle is opened with GENERIC_ALL so that it has the access a rename needs. The SMB
		// rename target must use backslash separators, so the slashes are converted first.
		DiskEntry wrapper = connDisk.open(sParentPath, EnumSet.of(AccessMask.GENERIC_ALL), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
		sPath = sPath.replace("/", "\\");
		wrapper.rename(sPath);
		wrapper.close();
		setName(name);
		setId(fPath);
		return this;
	}

	@SneakyThrows
	@Override
	public ArrayList listChildren(boolean extendeable){
		PFCFlag lastFragment = PFCFlag.LAST_FRAGMENT;
		PFCFlag firstFragment = PFCFlag.FIRST_FRAGMENT;
		ArrayList children = new ArrayList();
		if(getId2().equals("/")){
			// The root lists the server's shares with NetrShareEnum over the SRVSVC pipe
			SmbConnection conn = (SmbConnection) info;
			Session session = conn.session;
			SMBTransportFactories pipeDef = SMBTransportFactories.SRVSVC;
			String pipeName = pipeDef.name().toLowerCase();
			Objects.requireNonNull(pipeDef);
			// Named pipes live on the IPC$ share, which must be a PipeShare. Both the pipe and
			// IPC$ are closed in the finally block.
			Share ipc = session.connectShare("IPC$");
			if(!(ipc instanceof PipeShare)) {
				throw new TransportException(String.format("%s not a named pipe.", pipeName));
			}
			PipeShare pipeShare = (PipeShare) ipc;
			LinkedList openErrors = new LinkedList();
			NamedPipe pipe = null;
			try{
			int attempt = -1;
			// attempt starts at -1, so the pipe is opened at most twice. STATUS_PIPE_NOT_AVAILABLE
			// waits 3 seconds before the retry, and any other SMB error is rethrown at once. An
			// interrupt during the wait becomes an InterruptedIOException that carries the
			// original.
			while(pipe == null && attempt < 1){
				try{
					pipe = new NamedPipe(session, pipeShare, pipeName);
				}catch(SMBApiException e){
					openErrors.offer(e);
					if(e.getStatus() != NtStatus.STATUS_PIPE_NOT_AVAILABLE){
						throw (SMBApiException) openErrors.poll();
					}
					try{
						Thread.sleep(3000L);
					}catch(InterruptedException e1){
						InterruptedIOException interrupted = new InterruptedIOException();
						interrupted.addSuppressed(e1);
						throw interrupted;
					}
					attempt++;
				}
			}
			// If both tries failed, poll returns the first recorded error, which is the one
			// thrown.
			if(pipe == null){
				if(!openErrors.isEmpty()){
					throw (SMBApiException) openErrors.poll();
				}
				throw new TransportException("Unknown error when opening pipe: " + pipeShare.getSmbPath().toUncPath());
			}
			SMBTransport transport = new SMBTransport(pipe);
			// Call ids and the fragment size kept by the transport are private in dcerpc, so they are tracked here.
			AtomicInteger callIds = new AtomicInteger(0);
			// 16384 is offered as both the transmit and receive fragment size in the bind. After
			// BIND_ACK it is replaced by the server's maximum receive fragment, which sizes the
			// response buffers.
			int maxFrag = 16384;
			Interface abstractSyntax = Interface.SRVSVC_V3_0;
			Interface transferSyntax = Interface.NDR_32BIT_V2;
			BindRequest bindRequest = new BindRequest(maxFrag, maxFrag, abstractSyntax, transferSyntax);
			ByteArrayOutputStream bindBytes = new ByteArrayOutputStream();
			PacketOutput bindOut = new PacketOutput(bindBytes);
			// The bind uses call id 0, and each NetrShareEnum request then takes the next value.
			bindRequest.setCallID(callIds.getAndIncrement());
			bindRequest.setPFCFlags(EnumSet.of(firstFragment, lastFragment));
			bindRequest.marshal(bindOut);
			byte[] bindResponse = new byte[maxFrag];
			int bindLength = transport.transact(bindBytes.toByteArray(), bindResponse);
			BindResponse bindAck = new BindResponse();
			bindAck.unmarshal(new PacketInput(new ByteArrayInputStream(bindResponse, 0, bindLength)));
			// Any reply other than BIND_ACK, such as a bind rejection, aborts the listing.
			if(!PDUType.BIND_ACK.equals(bindAck.getPDUType())){
				throw new IOException(String.format("BIND %s (%s) failed.", abstractSyntax.getName(), abstractSyntax.getRepr()));
			}
			maxFrag = bindAck.getMaxRecvFrag();
			ArrayList shares = new ArrayList();
			// Paging state: the resume handle starts at 0 and is sent with each NetrShareEnum
			// request until the server reports success.
			long[] resumeHandle = {0L};
			while(true){
				Long handle = resumeHandle[0];
				SystemErrorCode[] acceptedCodes = {SystemErrorCode.ERROR_MORE_DATA, SystemErrorCode.ERROR_SUCCESS};
				ByteArrayOutputStream requestBytes = new ByteArrayOutputStream();
				PacketOutput requestOut = new PacketOutput(requestBytes);
				Request request = new Request();
				request.setCallID(callIds.getAndIncrement());
				request.setPFCFlags(EnumSet.of(firstFragment, lastFragment));
				request.setOpNum(NetrOpCode.NetrShareEnum.getOpCode());
				ByteArrayOutputStream stubBuffer = new ByteArrayOutputStream();
				PacketOutput stub = new PacketOutput(stubBuffer);
				// Request arguments: share info container, preferred maximum length and resume handle
				stub.writeInt(0);
				stub.writeInt(0);
				stub.writeInt(0);
				stub.writeInt(131072);
				stub.writeInt(0);
				stub.writeInt(0);
				stub.writeInt(1048576);
				if(handle == null){
					stub.writeInt(0);
				}else{
					stub.writeInt(131076);
					stub.writeInt((int) handle.longValue());
				}
				request.setStub(stubBuffer.toByteArray());
				request.marshal(requestOut);
				byte[] requestData = requestBytes.toByteArray();
				byte[] responseBuffer = new byte[maxFrag];
				int[] responseLength = {0};
				// transact sends the request and reads only the first response fragment into
				// responseBuffer.
				responseLength[0] = transport.transact(requestData, responseBuffer);
				ByteArrayOutputStream stubBytes = new ByteArrayOutputStream();
				Response response = new Response();
				// Collects a response that may span several fragments. Each fragment is
				// unmarshalled and its stub appended, until one carries LAST_FRAGMENT; later
				// fragments are read straight from the pipe.
				while(true){
					int length = responseLength[0];
					response.unmarshal(new PacketInput(new ByteArrayInputStream(responseBuffer, 0, length)));
					stubBytes.write(response.getStub());
					if(response.getPFCFlags().contains(lastFragment)){
						break;
					}
					// Read the next fragment of the response
					byte[] fragment = pipe.read();
					System.arraycopy(fragment, 0, responseBuffer, 0, fragment.length);
					responseLength[0] = fragment.length;
				}
				PacketInput stubIn = new PacketInput(new ByteArrayInputStream(stubBytes.toByteArray()));
				// FAULT and REJECT become an RPCFaultException that carries the first int of the
				// body, or -1 when the body is empty. Any other unexpected PDU type is an
				// IOException.
				if(response.getPDUType() != PDUType.RESPONSE){
					if(response.getPDUType() != PDUType.FAULT && response.getPDUType() != PDUType.REJECT){
						throw new IOException(String.format("Expected PDU %s but got: %s", PDUType.RESPONSE, response.getPDUType()));
					}
					int faultCode = -1;
					try{
						faultCode = stubIn.readInt();
					}catch(EOFException e){
						// no status in the fault body
					}
					throw new RPCFaultException(faultCode);
				}
				// Response layout read in order: the share enum structure, the aligned total-entry
				// count (read and discarded), the resume-handle pointer, which is followed by its
				// value only when non-zero, and then the aligned return code.
				ShareEnumStruct.ShareEnumStruct0 shareEnum = new ShareEnumStruct.ShareEnumStruct0();
				stubIn.readUnmarshallable(shareEnum);
				Alignment alignment = Alignment.FOUR;
				stubIn.align(alignment);
				stubIn.readUnsignedInt();
				Long nextHandle;
				if(stubIn.readInt() != 0){
					nextHandle = stubIn.readUnsignedInt();
				}else{
					nextHandle = null;
				}
				stubIn.align(alignment);
				int returnCode = stubIn.readInt();
				// Any byte left after the return code means the layout was misread, so the
				// response is rejected instead of trusted.
				boolean fullyRead = false;
				try{
					stubIn.readByte();
				}catch(EOFException e){
					fullyRead = true;
				}
				if(!fullyRead){
					throw new IOException("At least one byte remained after reading the return code. Is this response aligned properly?");
				}
				// Only ERROR_MORE_DATA and ERROR_SUCCESS let paging continue. Any other code
				// raises an RPCException naming NetrShareEnum.
				boolean accepted = false;
				for(SystemErrorCode code : acceptedCodes){
					if(code != null && code.getValue() == returnCode){
						accepted = true;
						break;
					}
				}
				if(!accepted){
					throw new RPCException("NetrShareEnum", returnCode);
				}
				ShareInfoContainer.ShareInfo0Container container = shareEnum.getShareInfoContainer();
				if(container != null){
					// Entries from every page accumulate in shares. A null entry adds null, and a
					// null name becomes a share with a null name.
					ShareInfo0[] entries = container.getBuffer();
					if(entries != null){
						for(ShareInfo0 entry : entries){
							ShareInfo0 entryInfo = entry;
							NetShareInfo0 share;
							if(entryInfo == null){
								share = null;
							}else{
								WChar.NullTerminated netName = entryInfo.getNetName();
								share = new NetShareInfo0(netName == null ? null : netName.getValue());
							}
							shares.add(share);
						}
					}
				}
				// A return code of 0 ends paging, and every collected share becomes a folder item.
				// Its id is the root id plus the share name, so "/" and "docs" give "/docs". No
				// share is filtered out.
				if(returnCode == 0){
					for(Object item : shares){
						NetShareInfo0 shareInfo = (NetShareInfo0) item;
						String fPath = getId2() + shareInfo.getNetName();
						JSONObject object = new JSONObject();
						object.put("type", "SKY_SMB_FOLDER2");
						object.put("root_type", "SMB");
						object.put("size", 0);
						object.put("thumbnaillink", "");
						object.put("name", shareInfo.getNetName());
						object.put("hidden", 0);
						object.put("auth_id", info.getLabel());
						object.put("updated_time", 0);
						object.put("parent_id", getId2());
						object.put("id", fPath);
						FileItem fresh = FileItemFactory.fromJson(object);
						fresh.info = info;
						children.add(fresh);
					}
					return children;
				}
				// While more data remains, a missing or unchanged resume handle aborts, so the
				// loop cannot repeat the same page forever.
				if(nextHandle == null){
					throw new TransportException("NetrShareEnum resume handle null.");
				}
				if(nextHandle.longValue() == resumeHandle[0]){
					throw new TransportException("NetrShareEnum resume handle not updated.");
				}
				resumeHandle[0] = nextHandle.longValue() + resumeHandle[0];
			}
			}finally{
				// Runs for both success and failure: the pipe is closed if it was opened, and IPC$
				// is always closed.
				if(pipe != null){
					pipe.close();
				}
				ipc.close();
			}
		}else{
			String sPath = AppUtils2.getPathAfterRoot(getId2());
			DiskShare connDisk = getDiskShare();
			List<FileIdBothDirectoryInformation> files = connDisk.list(sPath);
			for(FileIdBothDirectoryInformation fileInfo : files){
				JSONObject object = new JSONObject();
				// The listing includes the "." and ".." entries, which are skipped.
				boolean isRelAuth = fileInfo.getFileName().equals(".")||fileInfo.getFileName().equals("..");
				if(!isRelAuth){
					String fPath = getId2() + "/" + fileInfo.getFileName();
					// Each entry costs an extra getFileInformation round trip to learn whether it
					// is a directory. Directories get size 0, files get their end-of-file size,
					// and the change time becomes updated_time.
					boolean isDir = connDisk.getFileInformation(AppUtils2.getPathAfterRoot(fPath)).getStandardInformation().isDirectory();
					long lastMod = fileInfo.getChangeTime().toEpochMillis();
					long size = isDir ? 0 : fileInfo.getEndOfFile();
					object.put("type", isDir ? "SKY_SMB_FOLDER2" : "SKY_SMB_FILE2");
					object.put("size", size);
					object.put("root_type", "SMB");
					object.put("thumbnaillink", "");
					object.put("name", fileInfo.getFileName());
					object.put("hidden", 0);
					object.put("auth_id", info.getLabel());
					object.put("updated_time", lastMod);
					object.put("parent_id", getId2());
					object.put("id", fPath);
					FileItem fresh = FileItemFactory.fromJson(object);
					fresh.info = info;
					children.add(fresh);
				}
			}
		}
		return children;
	}

}
