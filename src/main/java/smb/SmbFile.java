/*
 * Represents one remote file on an SMB share and carries out metadata lookups, create, delete,
 * rename, read and write through the owning SmbConnection. The item id is a slash path whose first
 * segment names the share. getShareConnection derives that share and asks the connection for it,
 * and each operation converts the id into a share-relative path with AppUtils2.getPathAfterRoot.
 * Open streams and the file handle are kept in fields so reset can close them before delete or
 * rename.
 */
package smb;

import android.util.Log;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msfscc.fileinformation.FileAllInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.share.DiskEntry;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;

import app.model.FileItem;

import app.util.AppUtils2;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumSet;

import org.json.JSONObject;

public final class SmbFile extends FileItem {
    public File remoteFile = null;
    public OutputStream output = null;
    public InputStream input = null;
    public SmbFile(JSONObject item) {
        super(item);
    }
    public @Override
    FileItem getParent() {
        // The root "/" and direct children of "/" are filled in without any network call. For
        // example, name "docs" under "/" becomes id "/docs" with zero size and time.
        if(this.getName2().equals("/") ) {
            this.setId(this.getName2()); //root
            this.setSize(0);
            this.setUpdatedTime(0);
            this.setHidden(0);
            return this;
        } else
            if(this.getParentId().equals("/")) {
                this.setId(this.getParentId()+""+this.getName2());
                this.setSize(0);
                this.setUpdatedTime(0);
                this.setHidden(0);
                return this;
            } else {
                String psi = AppUtils2.getPathAfterRoot(this.getId2());

                DiskShare share = this.getShareConnection();
                // Deeper paths are checked on the share. A missing file yields null, and an
                // existing one takes its size from end-of-file and its time from the change time.
                if(share.fileExists(psi)) {
                    this.setId(this.getId2());
                    FileAllInformation finfo = share.getFileInformation(psi);
                    this.setSize(finfo.getStandardInformation().getEndOfFile());
                    this.setUpdatedTime(finfo.getBasicInformation().getChangeTime().toEpochMillis());
                    this.setHidden(0);
                    return this;
                } else {
                    return null;
                }

            }
    }

    public @Override
    boolean isArchive() {
        return false;
    }
    public @Override FileItem resolve() {

        // The id is rebuilt from parent and name first, because the share-relative path below
        // depends on it.
        this.setId(this.getParentId()+"/"+this.getName2());
        String psi = AppUtils2.getPathAfterRoot(this.getId2());

        // FILE_OVERWRITE_IF creates the file or truncates an existing one, so the recorded size of
        // 0 matches the server. The handle is closed at once because only creation is wanted.
        final DiskEntry fh = this.getShareConnection().openFile(psi, EnumSet.of(AccessMask.GENERIC_WRITE), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OVERWRITE_IF, null);
        this.setSize(0);
        this.setUpdatedTime(System.currentTimeMillis());
        this.setHidden(0);
        fh.close();

        return this;

    }
    public @Override
    boolean isFile() {
        return true;
    }
    public @Override
    void delete2() {
        // Open streams and handles are closed first so the file is not held open while it is
        // removed.
        this.reset();

        String psi = AppUtils2.getPathAfterRoot(this.getId2());
         this.getShareConnection().rm(psi);
        Log.i("SmbSuFile2","deleting ="+this.getName2());
        return;
    }
    public @Override
    FileItem getChild(String newName) {
        // This renames the file in place. Open handles are released first, and the new id keeps
        // the same parent.
        this.reset();

        Log.i("SmbSuFile2","renaming ="+this.getName2()+" to "+newName);

        String newSmbPath = this.getParentId()+"/"+newName;
        String toPath = AppUtils2.getPathAfterRoot(newSmbPath);

        String fromPath = AppUtils2.getPathAfterRoot(this.getId2());

        // FILE_OPEN fails if the source does not exist, so a missing file is never created by a
        // rename.
        final DiskEntry fh = this.getShareConnection().openFile(fromPath, EnumSet.of(AccessMask.GENERIC_ALL), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);

        // SMB rename expects backslash separators, so "dir/new.txt" becomes "dir\new.txt".
        String newfullpath = toPath.replace("/","\\");
        fh.rename(newfullpath);
        fh.close();
        this.setName(newName);
        this.setId(newSmbPath);
        return this;
    }


    public DiskShare getShareConnection() {
        SmbConnection connection = (SmbConnection)this.info;

        // the share name is the first segment of the path
        String subPath = this.getId2().substring(1);
        int first = subPath.indexOf('/');
        String shareName = (first>=0)?subPath.substring(0,first):subPath;

        return connection.getShare(shareName);
    }

    public @Override
    InputStream openStream() {
        return this.openContentStream();
    }

    public @Override
    void reset() {
        // Each close sits in its own try so one failing close does not skip the others. A field is
        // nulled only when its close succeeded, and the streams are closed before the file handle
        // they came from.
        try{
            if(this.output!=null) {
                Log.i("SmbSuFile2","mOut closing="+this.output+" file "+this.getName2());
                this.output.close();
                this.output = null;
            }
        }catch(Exception e){}
        try{
            if(this.input!=null) {
                Log.i("SmbSuFile2","mIn closing="+this.input+" file "+this.getName2());
                this.input.close();
                this.input = null;
            }
        }catch(Exception e){}

        try{
            if(this.remoteFile!=null) {
                Log.i("SmbSuFile2","mFile closing"+this.remoteFile +" file "+this.getName2());
                this.remoteFile.close();
                this.remoteFile = null;
            }
        }catch(Exception e){}
    }
    public @Override InputStream openContentStream() {
        String psi = AppUtils2.getPathAfterRoot(this.getId2());
        // The handle and stream are stored so reset can close them. Calling this again without
        // reset replaces the stored references.
        this.remoteFile = this.getShareConnection().openFile(psi, EnumSet.of(AccessMask.GENERIC_READ), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OPEN, null);
        Log.i("SmbSuFile2","mFile opened read="+this.remoteFile+" file "+this.getName2());


        this.input = this.remoteFile.getInputStream();

        Log.i("SmbSuFile2","mIn opened read="+this.input+" file "+this.getName2());

        return this.input;
    }
    @Override
    public String getFileKey() {
        String psi = AppUtils2.getPathAfterRoot(this.getId2());
        // The id doubles as the key, but only while the file exists on the share.
        if(this.getShareConnection().fileExists(psi)) {
            return this.getId2();
        } else {
            return null;
        }
    }
    @Override
    public boolean isLocal() {
        return false;
    }
    public @Override
    OutputStream openOutputStream2() {
        String psi = AppUtils2.getPathAfterRoot(this.getId2());
        // Opening for write truncates or creates the file, so any earlier content is lost as soon
        // as this stream is obtained.
        this.remoteFile = this.getShareConnection().openFile(psi, EnumSet.of(AccessMask.GENERIC_WRITE), null, SMB2ShareAccess.ALL, SMB2CreateDisposition.FILE_OVERWRITE_IF, null);

        Log.i("SmbSuFile2","mFile opened write="+this.remoteFile+" file "+this.getName2());
        this.output = this.remoteFile.getOutputStream();
        Log.i("SmbSuFile2","mOut opened read="+this.output+" file "+this.getName2());
        return this.output;
    }
    public @Override
    boolean isMovableTo(FileItem dest ) {

        // Moves are allowed only between the two SMB item types and only when both items use the
        // same connection key, that is, the same domain, host, user and path.
        if(!dest.getType().equals("SKY_SMB_FOLDER2") && !dest.getType().equals("SKY_SMB_FILE2")) {
            return false;
        } else {
            SmbConnection thisc = (SmbConnection)this.info;
            SmbConnection destc = (SmbConnection)dest.getInfo();
            return (thisc.credentials.connectionKey().equals(destc.credentials.connectionKey()));
        }

    }
}
