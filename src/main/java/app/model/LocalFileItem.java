/*
 * Represents a local entry that is not a file, keyed by its JSON id. It resolves to itself,
 * deletes nothing and yields no content stream.
 */
package app.model;

import java.io.InputStream;

import org.json.JSONObject;

public final class LocalFileItem extends FileItem {


    public LocalFileItem(JSONObject json) {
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

    /**
     * This match is stricter than the base one because parent_id must also agree. Two entries with
     * the same root type, auth id and id but different parents are different items.
     */
    @Override
    public boolean isSameItem(FileItem another) {
        if(
                equalsNullable(getRootType(), another.getRootType()) &&
                        equalsNullable(getAuthId(), another.getAuthId()) &&
                        equalsNullable(getId2(), another.getId2()) &&
                        equalsNullable(getParentId(), another.getParentId())
            ){
            return true;
        }
        return false;
    }
}
