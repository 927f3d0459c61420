package smb;

import he.m_2;
import he.w_2;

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

import jf.g_2;

import ke.o_2;

import lombok.SneakyThrows;

import nf.f;

import org.json.JSONException;
import org.json.JSONObject;

import dropbox.DropboxException;

import app.model.FileItem;
import app.model.SearchFilter;
import app.task.TransferTask;
import factory.FileItemFactory;

public final class SmbFileItem extends FileItem{

	public SmbFileItem(JSONObject object) {
		super(object);
	}

	@Override
	public boolean isLocal(){
		return false;
	}

	@Override
	public boolean isDirectory3(){
		return false;
	}

	@Override
	public int getPriority(){
		return 2131231149;
	}

	@SneakyThrows
	@Override
	public FileItem moveInto(FileItem target, String name, TransferTask track) throws IOException, JSONException{
		jf.d_2 dst = null;
		jf.d_2 src = null;
		// The content comes from target and is written under this item's id, by default keeping
		// target's name.
		name = name == null ? target.getName2() : name;
		boolean sameShare = isMovableTo(target);
		// On the same credentials the copy runs between two handles opened on the server
		// connection, so nothing passes through this loop. Progress is added once, as the target's
		// full size.
		if(sameShare){
			String sOrig = AppUtils2.getPathAfterRoot(target.getId2());
			jf.c_2 connDisk = ((SmbFile)target).getShareConnection();
			try{
				src = connDisk.x(sOrig, EnumSet.of(ee.a_2.GENERIC_READ), o_2.q, 2);
				sOrig = AppUtils2.getPathAfterRoot(getId2() + "/" + name);
				dst = getDiskShare().x(sOrig, EnumSet.of(ee.a_2.GENERIC_WRITE), o_2.q, 6);
				src.p(dst);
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
			if(track != null){
				track.addProgress(target.getSize());
			}
		}else{
			// Content from other sources is streamed in 1024-byte blocks, with progress reported
			// per block.
			int ammount = 0;
			byte[] block = new byte[1024];
			OutputStream ostr= null;
			InputStream istr = null;
			String sOrig = AppUtils2.getPathAfterRoot(getId2() + "/" + name);
			jf.c_2 connDisk = getDiskShare();
			dst = connDisk.x(sOrig, EnumSet.of(ee.a_2.GENERIC_WRITE), o_2.q, 6);
			try{
				ostr= dst.o();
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
		JSONObject object = new JSONObject();
		object.put("type", "SKY_SMB_FILE2");
		object.put("root_type", getRootType());
		object.put("name", name);
		String fPath = getId2() + "/" + name;
		object.put("id", fPath);
		object.put("auth_id", info.getAuthId());
		object.put("parent_id", getId2());
		// The new file is opened again so the returned item carries the size and time stored on
		// the share.
		String sOrig = AppUtils2.getPathAfterRoot(fPath);
		jf.c_2 connDisk = getDiskShare();
		jf.b_2 file = connDisk.x(sOrig, EnumSet.of(ee.a_2.GENERIC_READ), o_2.q, 2);
		object.put("size", file.i().b.a);
		object.put("updated_time", file.i().a.d.a());
		file.close();
		FileItem fresh = FileItemFactory.create(object);
		fresh.info = info;
		return fresh;
	}

	@Override
	public boolean isMovableTo(FileItem target){
		// Only SMB files and folders can take the same-share path, and only when both connections
		// return equal credentials from a().
		if(target.getType().equals("SKY_SMB_FOLDER2") || target.getType().equals("SKY_SMB_FILE2")){
			SmbConnection origConn = (SmbConnection) info;
			SmbConnection destConn = (SmbConnection) (target.getInfo());
			if(origConn.credentials.a().equals(destConn.credentials.a())){
				return true;
			}
		}
		return false;
	}

	@Override
	public ArrayList filterChildren(SearchFilter filter, boolean extendeable, String filterTerm){
		ArrayList cs = listChildren(extendeable);
		ArrayList allowed = new ArrayList();
		for(FileItem child : (ArrayList<FileItem>)cs){
			if(child.isLocal()){
				child.getSize();
			}
			allowed.add(child);
		}
		return allowed;
	}

	@Override
	public FileItem findChild(String name) throws IOException, JSONException, DropboxException{
		String fPath =getId2() + "/" +  name;
		JSONObject object = new JSONObject();
		object.put("type", "SKY_SMB_FILE2");
		object.put("name", name);
		object.put("id", fPath);
		object.put("parent_id", getId2());
		object.put("auth_id", info.getAuthId());
		FileItem fileItem = FileItemFactory.create(object);
		fileItem.info = info;
		fileItem.context = context;
		// resolve() may create the entry as a directory when it does not exist yet.
		fileItem.resolve();
		if(fileItem.getParent() == null){
			fileItem.resolve();
		}
		return fileItem;
	}

	public jf.c_2 getDiskShare(){
		SmbConnection conn = (SmbConnection) info;
		// The share is the first path segment of the id: "/docs/a/b.txt" becomes "docs/a/b.txt"
		// and then "docs". An id with no further slash uses the whole remainder.
		String sPath = getId2().substring(1);
		int idx = sPath.indexOf('/');
		if(idx >= 0){
			sPath = sPath.substring(0,idx);
		}
		return conn.getShare(sPath);
	}

	@Override
	public String getFileKey(){
		String sPath = AppUtils2.getPathAfterRoot(getId2());
		jf.c_2 connDisk = getDiskShare();
		// The id is the key only while the path exists on the share; otherwise the result is null.
		boolean exists = connDisk.p(sPath);
		if(exists){
			return getId2();
		}else{
			return null;
		}
	}

	@Override
	public void delete2(){
		String sPath = AppUtils2.getPathAfterRoot(getId2());
		jf.c_2 connDisk = getDiskShare();
		connDisk.A(sPath, true);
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
			String path = getParentId() + "/" +  getName2();
			setId(path);
			String sPath = AppUtils2.getPathAfterRoot(getId2());
			jf.c_2 connDisk = getDiskShare();
			boolean exists = connDisk.p(sPath);
			if(exists){
				setId(getId2());
				setSize(0);
				long time = connDisk.s(sPath).a.d.a();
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
		String parentId = getParentId();
		String path = parentId + "/" +  getName2();
		setId(path);
		String sPath = AppUtils2.getPathAfterRoot(getId2());
		jf.c_2 connDisk = getDiskShare();
		boolean exists = connDisk.p(sPath);
		jf.b_2 file = null;
		// A missing path is created as a directory before its time is read, so resolving a name
		// that does not exist leaves a new directory behind.
		if(!exists){
			file = connDisk.w(sPath, EnumSet.of(ee.a_2.FILE_LIST_DIRECTORY, ee.a_2.FILE_ADD_SUBDIRECTORY), EnumSet.of(ge.a_2.FILE_ATTRIBUTE_DIRECTORY), o_2.q, 3, EnumSet.of(ke.b_2.FILE_DIRECTORY_FILE));
			file.close();
		}
		setSize(0);
		file = getDiskShare().w(sPath, EnumSet.of(ee.a_2.GENERIC_READ), null, o_2.q, 2, null);
		long time = file.i().a.d.a();
		setUpdatedTime(time);
		file.close();
		setHidden(0);
		return this;
	}

	@Override
	public String getRootName(){
		SmbConnection conn = (SmbConnection) info;
		// Host "srv" gives "//srv".
		return "//" + conn.host;
	}

	@Override
	public FileItem getChild(String name){
		String fPath = getParentId() + "/" +  name;
		String sPath = AppUtils2.getPathAfterRoot(fPath);
		String sParentPath = AppUtils2.getPathAfterRoot(getId2());
		jf.c_2 connDisk = getDiskShare();
		jf.b_2 wrapper = null;
		wrapper = connDisk.w(sParentPath, EnumSet.of(ee.a_2.GENERIC_ALL), null, o_2.q, 2, null);
		// SMB paths use backslashes, so the separators are converted before the call.
		sPath = sPath.replace("/", "\\");
		wrapper.n.B(wrapper.o, new w_2(sPath));
		wrapper.close();
		// This item's own name and id are replaced, and the same object is returned.
		setName(name);
		setId(fPath);
		return this;
	}

	@SneakyThrows
	@Override
	public ArrayList listChildren(boolean extendeable){
		nf.e_2 lastFragment = nf.e_2.LAST_FRAGMENT;
		nf.e_2 firstFragment = nf.e_2.FIRST_FRAGMENT;
		ArrayList children = new ArrayList();
		if(getId2().equals("/")){
			// The root lists the server's shares with NetrShareEnum over the SRVSVC pipe
			SmbConnection conn = (SmbConnection) info;
			if_.c_2 session = conn.session;
			wf.c_2 pipeDef = wf.c_2.SRVSVC;
			Objects.requireNonNull(pipeDef);
			jf.j ipc = session.b("IPC$");
			if(!(ipc instanceof g_2)) {
				throw new ve.c_2(String.format("%s not a named pipe.", pipeDef.m));
			}
			g_2 pipeShare = (g_2) ipc;
			LinkedList openErrors = new LinkedList();
			zf.a_2 pipe = null;
			int attempt = -1;
			// The pipe open is tried at most twice: attempt goes from -1 to 0 after the first
			// failure and to 1 after the second, which ends the loop. Only errors with ordinal 29
			// are retried, after a 3 s wait; any other error is rethrown at once.
			while(pipe == null && attempt < 1){
				try{
					pipe = new zf.a_2(session, pipeShare, pipeDef.m);
				}catch(yf.a_2 e){
					openErrors.offer(e);
					if(e.m.ordinal() != 29){
						throw (yf.a_2) openErrors.poll();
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
			if(pipe == null){
				// When every attempt failed, the earliest queued error is rethrown.
				if(!openErrors.isEmpty()){
					throw (yf.a_2) openErrors.poll();
				}
				throw new df.a_2("Unknown error when opening pipe: " + pipeShare.m.d());
			}
			wf.b_2 transport = new wf.b_2(pipe);
			nf.b_2 abstractSyntax = pipeDef.n;
			nf.b_2 transferSyntax = pipeDef.o;
			qf.a_2 bindRequest = new qf.a_2(abstractSyntax, transferSyntax);
			ByteArrayOutputStream bindBytes = new ByteArrayOutputStream();
			of.b_2 bindOut = new of.b_2(bindBytes);
			bindRequest.t = transport.a.getAndIncrement();
			bindRequest.p = EnumSet.of(firstFragment, lastFragment);
			bindRequest.D(bindOut);
			byte[] bindResponse = new byte[transport.b];
			int bindLength = transport.a(bindBytes.toByteArray(), bindResponse);
			qf.b_2 bindAck = new qf.b_2();
			bindAck.E(new of.a_2(new ByteArrayInputStream(bindResponse, 0, bindLength)));
			if(!nf.d_2.BIND_ACK.equals(bindAck.o)){
				throw new IOException(String.format("BIND %s (%s) failed.", abstractSyntax.m, abstractSyntax.n));
			}
			// Response buffers for the enumeration calls below are sized from the value returned
			// in the bind acknowledgement, not from the size used for the bind.
			transport.b = bindAck.u;
			ArrayList shares = new ArrayList();
			th.b_2 resumeHandle = new th.b_2();
			while(true){
				Long handle = resumeHandle.m;
				rf.a_2[] acceptedCodes = {rf.a_2.ERROR_MORE_DATA, rf.a_2.ERROR_SUCCESS};
				ByteArrayOutputStream requestBytes = new ByteArrayOutputStream();
				of.b_2 requestOut = new of.b_2(requestBytes);
				qf.c_2 request = new qf.c_2();
				request.t = transport.a.getAndIncrement();
				request.p = EnumSet.of(firstFragment, lastFragment);
				request.u = tf.a_2.NetrShareEnum.m;
				sh.a_2 stubBuffer = new sh.a_2();
				nd.e_2 stub = new nd.e_2(new nd.c_2(stubBuffer));
				// Request arguments: share info container, preferred maximum length and resume handle
				stub.writeInt(0);
				stub.writeInt(0);
				stub.writeInt(0);
				stub.writeInt(131072);
				stub.writeInt(0);
				stub.writeInt(0);
				stub.writeInt(1048576);
				// A missing handle is written as a single zero int. A present handle takes two
				// ints, the second being only the low 32 bits of the handle.
				if(handle == null){
					stub.writeInt(0);
				}else{
					stub.writeInt(131076);
					stub.writeInt((int) handle.longValue());
				}
				request.v = stubBuffer.b();
				request.D(requestOut);
				byte[] requestData = requestBytes.toByteArray();
				byte[] responseBuffer = new byte[transport.b];
				th.a_2 responseLength = new th.a_2();
				responseLength.m = transport.a(requestData, responseBuffer);
				ByteArrayOutputStream stubBytes = new ByteArrayOutputStream();
				qf.d_2 response = new qf.d_2();
				// Stub bytes of every fragment are joined until one carries the last-fragment
				// flag. Each later fragment is copied into responseBuffer, so it must not be
				// longer than transport.b or arraycopy throws.
				while(true){
					int length = responseLength.m;
					response.E(new of.a_2(new ByteArrayInputStream(responseBuffer, 0, length)));
					stubBytes.write(response.u);
					if(response.p.contains(lastFragment)){
						break;
					}
					// Read the next fragment of the response
					byte[] fragment = transport.c.b();
					System.arraycopy(fragment, 0, responseBuffer, 0, fragment.length);
					responseLength.m = fragment.length;
				}
				of.a_2 stubIn = new of.a_2(new ByteArrayInputStream(stubBytes.toByteArray()));
				if(response.o != nf.d_2.RESPONSE){
					if(response.o != nf.d_2.FAULT && response.o != nf.d_2.REJECT){
						throw new IOException(String.format("Expected PDU %s but got: %s", nf.d_2.RESPONSE, response.o));
					}
					// faultCode stays -1 when the fault body ends before a status is read.
					int faultCode = -1;
					try{
						faultCode = stubIn.d();
					}catch(EOFException e){
						// no status in the fault body
					}
					throw new xf.a_2(faultCode);
				}
				uf.a_2 shareEnum = new uf.a_2.a_3();
				stubIn.f(shareEnum);
				pf.a_2 alignment = pf.a_2.FOUR;
				stubIn.a(alignment);
				stubIn.g();
				Long nextHandle;
				if(stubIn.d() != 0){
					nextHandle = stubIn.g();
				}else{
					nextHandle = null;
				}
				stubIn.a(alignment);
				int returnCode = stubIn.d();
				boolean fullyRead = false;
				// The stub must be fully consumed after the return code. Reading one more byte has
				// to hit EOF, otherwise the response is rejected as misaligned.
				try{
					stubIn.c();
				}catch(EOFException e){
					fullyRead = true;
				}
				if(!fullyRead){
					throw new IOException("At least one byte remained after reading the return code. Is this response aligned properly?");
				}
				boolean accepted = false;
				for(rf.a_2 code : acceptedCodes){
					if(code != null && code.m == returnCode){
						accepted = true;
						break;
					}
				}
				if(!accepted){
					throw new f(returnCode);
				}
				uf.d_2 container = shareEnum.a;
				// Shares from every page are gathered in one list, and items are built from it
				// only once the return code is 0. The more-data code sends the loop round for
				// another page.
				if(container != null){
					uf.c_2[] entries = container.a;
					if(entries != null){
						for(uf.c_2 entry : entries){
							uf.c_2 entryInfo = (uf.b_2) entry;
							sf.a_2 share;
							if(entryInfo == null){
								share = null;
							}else{
								vf.a_2 netName = entryInfo.a;
								share = new sf.a_2(netName == null ? null : netName.a);
							}
							shares.add(share);
						}
					}
				}
				if(returnCode == 0){
					for(Object item : shares){
						sf.b_2 shareInfo = (sf.a_2) item;
						// The id here is always "/", so no separator is added: a share named docs
						// gets the id "/docs".
						String fPath = getId2() + shareInfo.a;
						JSONObject object = new JSONObject();
						object.put("type", "SKY_SMB_FOLDER2");
						object.put("root_type", "SMB");
						object.put("size", 0);
						object.put("thumbnaillink", "");
						object.put("name", shareInfo.a);
						object.put("hidden", 0);
						object.put("auth_id", info.getAuthId());
						object.put("updated_time", 0);
						object.put("parent_id", getId2());
						object.put("id", fPath);
						FileItem fresh = FileItemFactory.create(object);
						fresh.info = info;
						children.add(fresh);
					}
					return children;
				}
				// A missing or unchanged resume handle would make the loop ask for the same page
				// forever, so both cases fail instead.
				if(nextHandle == null){
					throw new ve.c_2("NetrShareEnum resume handle null.");
				}
				if(nextHandle.longValue() == resumeHandle.m){
					throw new ve.c_2("NetrShareEnum resume handle not updated.");
				}
				resumeHandle.m = nextHandle.longValue() + resumeHandle.m;
			}
		}else{
			String sPath = AppUtils2.getPathAfterRoot(getId2());
			jf.c_2 connDisk = getDiskShare();
			List<m_2> files = connDisk.t(sPath);
			for(m_2 fileInfo : files){
				JSONObject object = new JSONObject();
				// The "." and ".." entries are skipped. Each other entry costs a separate query to
				// learn whether it is a directory, and directories get size 0.
				boolean isRelAuth = fileInfo.a.equals(".")||fileInfo.a.equals("..");
				if(!isRelAuth){
					String fPath = getId2() + "/" + fileInfo.a;
					boolean isDir = connDisk.s(AppUtils2.getPathAfterRoot(fPath)).b.b;
					long lastMod = fileInfo.c.a();
					long size = isDir ? 0 : fileInfo.d;
					object.put("type", isDir ? "SKY_SMB_FOLDER2" : "SKY_SMB_FILE2");
					object.put("size", size);
					object.put("root_type", "SMB");
					object.put("thumbnaillink", "");
					object.put("name", fileInfo.a);
					object.put("hidden", 0);
					object.put("auth_id", info.getAuthId());
					object.put("updated_time", lastMod);
					object.put("parent_id", getId2());
					object.put("id", fPath);
					FileItem fresh = FileItemFactory.create(object);
					fresh.info = info;
					children.add(fresh);
				}
			}
		}
		return children;
	}

}
