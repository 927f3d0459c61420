/*
 * Base model for an entry in any storage source, backed by one JSONObject holding its id, name,
 * parent, root, size, time and paths. Getters read keys with optString or optLong, so a missing
 * key yields "" or 0 rather than null. Setters write back into the same object. Subclasses supply
 * the abstract kind checks, child lookup, resolve and delete, and override the default hooks,
 * which return null, false, 0 or -1 or do nothing. The public context field is assigned from
 * outside for subclasses that need Android services.
 */
package app.model;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dropbox.core.DbxException;
import app.dropbox.DropboxFile;
import app.task.TransferTask;
import app.util.AppUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FileItem {

    /**
     * This label is what the default getInfo returns; it stays null until assigned.
     */
    public ItemLabel info = null;

    public Context context = null;

	abstract public boolean isFile();
	abstract public boolean isLocal();
	abstract public FileItem getChild(String name) throws Exception;
	abstract public FileItem resolve() throws IOException, JSONException, DbxException;
	abstract public void delete2() throws Exception;

	public String getType() {
        return json.optString("type");
    }

	public long getUpdatedTime() {
        return json.optLong("updated_time");
    }

	public InputStream openContentStream() {
        return null;
    }

	public InputStream openStream() {
        return null;
    }

	public int getPriority() {
        return 0;
    }

    public ItemLabel getInfo() {
        return info;
    }

    public void setIndex(int index) {

    }

    public boolean isMovableTo(FileItem dest) {
        return false;
    }

    public FileItem findChild(String name) throws IOException, JSONException, DbxException {
        return null;
    }

    public FileItem moveInto(FileItem destDir, String newName, TransferTask task) throws Exception {
        return null;
    }

    public int getMaxDepth() {
        return -1;
    }

    /**
     * This goes through getSize, so a subclass that overrides getSize, such as DocumentUriItem
     * with its resolver query, also changes this text.
     */
    public String getSizeText() {
        return AppUtils.formatFileSize(getSize());
    }

    public long getSize() {
        return json.optLong("size");
    }

    public void reset() {
    }

    public String getItemId() {
        return json.optString("id");
    }

    public void refresh() {
    }

    public boolean isArchive() {
        // True only for DropboxFile instances; every other item type reports false.
        return this instanceof DropboxFile;
    }

    public Uri getUri(Context context) {
        return null;
    }

    /**
     * The field is final, so an item keeps the same JSON object for its lifetime. Anyone holding
     * the object sees every change a setter makes.
     */
    public final JSONObject json;

    public FileItem(JSONObject json){
        super();
        this.json = json;
    }
    /**
     * Two items match when root_type, auth_id and id are all equal. equalsNullable is used so that
     * overrides returning null still compare. For example, the same id under a different auth_id
     * counts as a different item.
     */
    public boolean isSameItem(FileItem another) {
        if((!equalsNullable(getRootType(), another.getRootType())) || (!equalsNullable(getAuthId(), another.getAuthId())) || (!equalsNullable(getId2(), another.getId2()))) {
            return false;
        }
        return true;
    }

    public final void logItem(String s){
        Log.d("a1.a", s + ":"
                + getType()+ ","
                + getId2() + ","
                + getParentId()
        );
    }

    public FileItem getParent() {
        return null;
    }

    public OutputStream openOutputStream2() throws FileNotFoundException {
        return null;
    }

    public final String getAuthId(){
        return json.optString("auth_id");
    }

	public final void setAuthId(String value) throws JSONException {
        json.put("auth_id", value);
    }

	public String getId2(){
        return json.optString("id");
    }

	/**
	 * JSONObject.put declares JSONException. sneakyThrow rethrows it unchecked, so this setter
	 * needs no throws clause, unlike setAuthId.
	 */
	public final void setId(String value) {
        try {
            json.put("id", value);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Two nulls are equal, one null and one value are not, and otherwise String.equals decides.
     */
    public static boolean equalsNullable(String valueA, String valueB) {
        if (valueA == null && valueB == null) {
            return true;
        }
        if (valueA == null || valueB == null || !valueA.equals(valueB)) {
            return false;
        }
        return true;
    }

    public final String getParentId(){
        return json.optString("parent_id");
    }

	public final String getName2(){
        return json.optString("name");
    }

    public final void setName(String value) {
        try {
            json.put("name", value);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final String getRootType(){
        return json.optString("root_type");
    }
    public final void setRootType(String value) throws JSONException {
        json.put("root_type", value);
    }

	public final String getRootPath(){
        return json.optString("root_path");
    }
    public final void setRootPath(String value) throws JSONException {
        json.put("root_path", value);
    }

    public final void setUpdatedTime(long value) {
        try {
            json.put("updated_time", value);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public String getDisplayName() {
        return getName2();
    }

    public ArrayList listChildren(boolean throwsEx) {
        return null;
    }

    public final void setDisplayName(String value) throws JSONException {
        json.put("display_name", value);
    }

    /**
     * Falls back to the id when file_path is absent or empty, because optString gives "" for a
     * missing key.
     */
    public final String getFilePath() {
        String s = json.optString("file_path");
        if(s.equals("")) {
            return getId2();
        }
        return s;
    }

    public ArrayList filterChildren(SearchFilter filter, boolean includeSubFolders, String relativePath) throws JSONException {
        return null;
    }

	public final void setFilePath(String value) throws JSONException {
        json.put("file_path", value);
    }

    /**
     * Uses the same fallback, returning parent_id when file_path_parent is absent or empty.
     */
    public final String getParentPath() {
        String s = json.optString("file_path_parent");
        if(s.equals("")) {
            return getParentId();
        }
        return s;
    }

    public final void setHidden(int value) {
        try {
            json.put("hidden", value);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public String getFileKey() {
        return null;
    }

    public String getRootName() {
        // isNull is true both for a missing key and for an explicit JSON null, and either case
        // gives "ROOT". An empty string stored under the key is returned as is.
        return this.json.isNull("root_name") ? "ROOT" : this.json.optString("root_name");
    }

    public final void setSize(long value) {
        try {
            json.put("size", value);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates
        // unchanged. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e), which satisfies the compiler's return checks.
        throw (T) thrown;
    }
}
