package app.localstore;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.apps.AppInfo;
import app.model.FileItem;

import java.io.File;

import org.json.JSONObject;

public final class AppFileItem extends FileItem {
    public AppInfo options;

    public AppFileItem(JSONObject proto) {
        super(proto);
    }

    @Override
    public final void delete2() {
    }

    @Override
    public final FileItem getParent() {
        return null;
    }

    @Override
    public final boolean isLocal() {
        return true;
    }

    @Override
    public final boolean isFile() {
        return true;
    }

    @Override
    public final FileItem getChild(String id) {
        // Returns itself for any id and renames nothing, so RenameTask gets back the same item
        // unchanged.
        return this;
    }

    /**
     * The key is the FileProvider URI, so it needs a non-null context on the item.
     */
    @Override
    public final String getFileKey() {
        return getUri(context).toString();
    }

    /**
     * Builds the URI from the parent id, not the item's own path. The authority is the package
     * name plus ".provider", which must match a FileProvider declared for this app.
     */
    @Override
    public final Uri getUri(Context context) {
        // This path must lie under a folder the provider's paths cover, or getUriForFile throws
        // IllegalArgumentException.
        File newFile = new File(getParentId());
        Uri contentUri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".provider",
                newFile
        );
        return contentUri;
    }

    @Override
    public final FileItem resolve() {
        return this;
    }
}
