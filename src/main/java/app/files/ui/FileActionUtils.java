/*
 * UI helpers for a file browser. One group moves lists of FileItem JSON through Bundles: small
 * lists inline, and lists of more than 100 items through a temporary file whose path is marked
 * with a prefix that readObjectList recognises and deletes. A second group binds list and grid
 * icons, choosing between static drawables, app icons and Glide-loaded thumbnails by item class,
 * type and display path. The show*Dialog methods build argument Bundles for copy, rename, delete,
 * zip and details sheets. For vault sources, they replace the plain source id with the VaultConfig
 * JSON.
 */
package app.files.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.quarelia.filex.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.CopyFilesDialog;
import app.adapters.RenameDialogFragment;
import app.adapters.ZipFileDialog;
import app.apps.AppInfo;
import app.bottomsheet.DeleteFilesSheet;
import app.bottomsheet.FileDetailsSheet;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import app.common.FileIconInfo;
import app.localstore.AppFileItem;
import app.localstore.LocalFileItem;
import app.model.DelegatingFileItem;
import app.model.FileItem;
import app.factory.FileItemFactory;
import app.model.ItemLabel;
import app.task.ThumbnailLoader;
import app.task.VaultConfig;
import app.util.AppUtils;
import app.util.FileUtil;

public final class FileActionUtils {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Gives each large serialization in the same second a distinct temp file name.
     */
    private static final AtomicInteger INTENT_DATA_SEQ = new AtomicInteger();

    /**
     * Stores only each item's JSON, inline under SEARCH_RESULT_LIST, with no file fallback.
     * restoreSearchResults reads it back.
     */
    public static void putSearchResults(ArrayList<FileItem> searchResultList, Bundle bundle) {
        ArrayList<JSONObject> jsonList = new ArrayList<>();
        Iterator<FileItem> it = searchResultList.iterator();
        while (it.hasNext()) {
            FileItem fs = it.next();
            jsonList.add(fs.json);
        }
        JSONArray array = new JSONArray(jsonList);
        Log.i("c", "SEARCH_RESULT_LIST=put=" + array.toString());
        bundle.putString("SEARCH_RESULT_LIST", array.toString());
    }

    public static ArrayList<FileItem> restoreSearchResults(Bundle savedInstanceState, Context context, ItemLabel label) throws JSONException {
        // A missing bundle gives null, while a bundle without the key gives an empty list, so
        // callers can tell "nothing saved" from "saved nothing".
        if (savedInstanceState == null) {
            return null;
        }
        String searchResultList = savedInstanceState.getString("SEARCH_RESULT_LIST", "");
        Log.i("c", "SEARCH_RESULT_LIST=get=" + searchResultList);
        ArrayList<FileItem> fileList = new ArrayList<>();
        if (!searchResultList.equals("")) {
            JSONArray array = new JSONArray(searchResultList);
            for (int i = 0; i < array.length(); i++) {
                FileItem fi = FileItemFactory.fromJson(array.getJSONObject(i));
                fi.context = context;
                // The label and context are not part of the JSON, so they are reattached to each
                // rebuilt item.
                fi.info = label;
                fileList.add(fi);
            }
        }
        return fileList;
    }

    /**
     * Draws the non-media icon for a list row. imageView2 is the rounded card and imageView3 the
     * overlay. PDFs and APKs get a Glide thumbnail and a hidden overlay, except for the
     * LOCAL_VAULT_FILE and SKY_SMB_FILE2 types. Those types and all other files get the type icon
     * on the overlay, with the card tinted from the icon's theme attribute.
     */
    public static void bindFileIcon(Activity activity, View viewGroup, FileItem fileItem) {
        String displayPath = getDisplayPath(fileItem);
        ImageView imageView2 = (ImageView) viewGroup.findViewById(R.id.imgStorageListImageCard);
        ImageView imageView3 = (ImageView) viewGroup.findViewById(R.id.imgStorageListImageCardPlay);
        // Overlay visibility and card drawable are reset first, because later branches hide or
        // tint them depending on file type.
        imageView2.setImageResource(R.drawable.rounded_icon_card);
        imageView3.setColorFilter(activity.getResources().getColor(R.color.white));
        imageView3.setVisibility(View.VISIBLE);
        // Icon choice comes from the display path, so vault files are classified by their display
        // name.
        FileIconInfo info = FileUtil.geDisplayIconInfo(displayPath, 48);
        if (FileUtil.isFileTypePdf(displayPath)) {
            if (fileItem.getType().equals("LOCAL_VAULT_FILE") || fileItem.getType().equals("SKY_SMB_FILE2")) {
                imageView3.setImageResource((Integer) info.iconRes);
                imageView2.setColorFilter(AppUtils.resolveThemeAttribute(activity, ((Integer) info.colorAttr).intValue()));
                return;
            } else {
                FrameLayout imgFrame = (FrameLayout) viewGroup.findViewById(R.id.fmStorageListImageCard);
                imgFrame.setBackgroundResource(R.drawable.rounded_pdf_border);
                // Glide is given a DelegatingFileItem wrapping the item rather than a path, so the
                // request's model is that wrapper.
                DelegatingFileItem dfi = new DelegatingFileItem();
                dfi.delegate = fileItem;
                GlideHelper.getGlideRequestManager(activity).asBitmap().load(dfi).diskCacheStrategy(DiskCacheStrategy.RESOURCE).applyTransforms(new CenterCrop(), new RoundedCorners(3)).placeholder(R.drawable.ic_thumb_loading_small).into(imageView2);
                imageView3.setVisibility(View.GONE);
                imageView2.setColorFilter(android.R.color.transparent);
                return;
            }
        } else if (FileUtil.isFileTypeApk(displayPath)) {
            if (fileItem.getType().equals("LOCAL_VAULT_FILE") || fileItem.getType().equals("SKY_SMB_FILE2")) {
                imageView3.setImageResource((Integer) info.iconRes);
                imageView2.setColorFilter(AppUtils.resolveThemeAttribute(activity, ((Integer) info.colorAttr).intValue()));
                return;
            }
            DelegatingFileItem dfi2 = new DelegatingFileItem();
            dfi2.delegate = fileItem;
            GlideHelper.getGlideRequestManager(activity).asBitmap().load(dfi2).diskCacheStrategy(DiskCacheStrategy.RESOURCE).applyTransforms(new CenterCrop(), new RoundedCorners(3)).placeholder(R.drawable.ic_thumb_loading_small).into(imageView2);
            imageView3.setVisibility(View.GONE);
            imageView2.setColorFilter(android.R.color.transparent);
            return;
        } else {
            imageView3.setImageResource((Integer) info.iconRes);
            imageView2.setColorFilter(AppUtils.resolveThemeAttribute(activity, ((Integer) info.colorAttr).intValue()));
        }
    }

    /**
     * Chooses the row icon by item kind, in this order: an AppFileItem shows its installed package
     * icon, a file shows a media preview or falls through to bindFileIcon, a local folder shows a
     * static folder, and any other folder loads the same drawable through Glide. Returns early if
     * the row has no card image.
     */
    public static void bindListItemIcon(boolean p, Activity activity, View viewGroup, FileItem fileItem) {
        ImageView imageView = (ImageView) viewGroup.findViewById(R.id.imgStorageListImageCard);
        if (imageView == null) {
            return;
        }
        // Clears the tint and PDF border left by earlier binds, so a reused row starts from a
        // plain card.
        imageView.clearColorFilter();
        FrameLayout imgFrame = (FrameLayout) viewGroup.findViewById(R.id.fmStorageListImageCard);
        if (imgFrame != null) {
            imgFrame.setBackground(null);
        }
        if (fileItem.getClass().equals(AppFileItem.class)) {
            AppFileItem fi = (AppFileItem) fileItem;
            AppInfo appInfo = fi.options;
            try {
                // If the package is no longer installed or its info can't be loaded, the fallback
                // app icon is shown instead.
                Drawable icon = activity.getPackageManager().getApplicationInfo(appInfo.packageName, 0).loadIcon(activity.getPackageManager());
                imageView.setImageDrawable(icon);
                return;
            } catch (Exception e) {
                imageView.setImageResource(R.drawable.app_icon_fallback);
                return;
            }
        } else if (fileItem.isFile()) {
            String displayPath = getDisplayPath(fileItem);
            if (FileUtil.isFileTypeImage(displayPath) || FileUtil.isFileTypeVideo(displayPath)) {
                // Image and video rows set the play overlay and then hand the card image to
                // loadPreviewImage.
                ImageView imageView2 = (ImageView) viewGroup.findViewById(R.id.imgStorageListImageCardPlay);
                imageView2.setImageResource(R.drawable.play_overlay);
                loadPreviewImage(p, activity, imageView, fileItem);
                return;
            }
            bindFileIcon(activity, viewGroup, fileItem);
            return;
        } else if (fileItem.isLocal()) {
            imageView.setImageResource(R.drawable.item_folder);
            return;
        } else {
            GlideRequestBuilder<Bitmap> requestBuilder = GlideHelper.getGlideRequestManager(activity).asBitmap();
            requestBuilder.load(Integer.valueOf(R.drawable.item_folder)).placeholder(R.drawable.item_folder).into(imageView);
            return;
        }
    }

    /**
     * Grid cells take the given size. Images and videos go to loadPreviewImage, other files get
     * their type icon tinted from the theme, and anything that isn't a file gets a green-tinted
     * folder.
     */
    public static void bindGridIcon(Activity activity, ImageView imageView, FileItem fileItem, int mediumIconWidth, int mediumIconHeight) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mediumIconWidth, mediumIconHeight);
        // 17 is Gravity.CENTER, the combination of vertical and horizontal centring.
        lp.gravity = 17;
        imageView.setLayoutParams(lp);
        // Cleared here because the preview branch sets no tint of its own.
        imageView.clearColorFilter();
        if (fileItem.isFile()) {
            String displayPath = getDisplayPath(fileItem);
            if (FileUtil.isFileTypeImage(displayPath) || FileUtil.isFileTypeVideo(displayPath)) {
                loadPreviewImage(false, activity, imageView, fileItem);
                return;
            } else {
                FileIconInfo info = FileUtil.geDisplayIconInfo(displayPath, 48);
                imageView.setImageResource((Integer) info.iconRes);
                imageView.setColorFilter(AppUtils.resolveThemeAttribute(activity, ((Integer) info.colorAttr).intValue()));
                return;
            }
        }
        imageView.setImageResource(R.drawable.ic_folder_blue);
        imageView.setColorFilter(activity.getResources().getColor(R.color.colorLightGreenFolder));
    }

    /**
     * Picks the preview source by size, locality and class. A zero size or non-local item only
     * gets a thumbnail if it is a non-empty archive entry, otherwise a static preview. A
     * LocalFileItem reads its stored thumbnail. Any other local file is loaded from its path by
     * Glide. isSelected does not change the result.
     */
    public static void loadPreviewImage(boolean isSelected, Activity activity, ImageView imageView, FileItem fileItem) {
        String displayPath = getDisplayPath(fileItem);
        boolean isImage = FileUtil.isFileTypeImage(displayPath);
        int placeholderRes = getFileIconRes(displayPath);
        // A local image with size 0 lands here and shows ic_photo_preview without reading the
        // file.
        if (fileItem.getSize() <= 0 || !fileItem.isLocal()) {
            if (fileItem.getSize() > 0 && fileItem.isArchive()) {
                DelegatingFileItem dfi = new DelegatingFileItem();
                dfi.delegate = fileItem;
                GlideHelper.getGlideRequestManager(activity).asBitmap().load(dfi).placeholder(placeholderRes).into(imageView);
                return;
            }
            imageView.setImageResource(isImage ? R.drawable.ic_photo_preview : R.drawable.ic_file_generic_preview);
            return;
        }
        // Compares simple class names rather than types, so only a class whose simple name matches
        // takes the thumbnail path.
        if (fileItem.getClass().getSimpleName().equals(LocalFileItem.class.getSimpleName())) {
            try {
                // The thumbnail is looked up by parent id and name, using the item's info cast to
                // VaultConfig. A failed cast or read falls into the catch and shows the tinted
                // placeholder.
                Bitmap finalBitmap = ThumbnailLoader.toBitmap(ThumbnailLoader.readThumbnail(fileItem.getParentId(), fileItem.getName2(), (VaultConfig) fileItem.getInfo()));
                ((GlideRequestBuilder) GlideHelper.getGlideRequestManager(activity).asDrawable().load(finalBitmap)).applyTransforms(new CenterCrop(), new RoundedCorners(10)).placeholder(placeholderRes).into(imageView);
                return;
            } catch (Exception e) {
                imageView.setImageResource(placeholderRes);
                imageView.setColorFilter(activity.getResources().getColor(R.color.color4));
                return;
            }
        }
        // getId2 is used as a filesystem path here, so this branch expects local items whose id is
        // an absolute path.
        File localFile = new File(fileItem.getId2());
        GlideHelper.getGlideRequestManager(activity).asBitmap().load(Uri.fromFile(localFile)).applyTransforms(new CenterCrop(), new RoundedCorners(10)).placeholder(placeholderRes).into(imageView);
    }

    public static int getFileIconRes(String displayPath) {
        boolean isImage = FileUtil.isFileTypeImage(displayPath);
        // Placeholder shown while Glide loads: a photo placeholder for images, a generic file icon
        // for everything else.
        return isImage ? R.drawable.ic_photo_placeholder : R.drawable.ic_file_generic;
    }

    public static String getDisplayPath(FileItem fileItem) {
        // Items of the SKY_LOCAL_VAULT_FOLDER and LOCAL_VAULT_FILE types use their display name,
        // others getName2. The type checks in this class all run on this string.
        return (fileItem.getType().equals("SKY_LOCAL_VAULT_FOLDER") || fileItem.getType().equals("LOCAL_VAULT_FILE")) ? fileItem.getDisplayName() : fileItem.getName2();
    }

    /**
     * Reads the list written by putCopyExtras under the same COPY_EXTRA_OBJS key.
     */
    public static ArrayList<FileItem> readCopyObjects(Bundle args, Context context, ItemLabel info) throws IOException, JSONException {
        return readObjectList(args, context, info, "COPY_EXTRA_OBJS");
    }

    /**
     * A null bundle gives null, while an absent or empty value gives an empty list. Every rebuilt
     * item gets the given context and label.
     */
    public static ArrayList<FileItem> readObjectList(Bundle args, Context context, ItemLabel itemLabel, String key) throws IOException, JSONException {
        if (args == null) {
            return null;
        }
        String json = args.getString(key);
        ArrayList<FileItem> objs = new ArrayList<>();
        if (json != null && !json.equals("")) {
            String fPath = "";
            // Large lists are handed over through a temp file; it is removed once read
            if (json.startsWith("<>DATA IN FILE<>")) {
                fPath = json.substring("<>DATA IN FILE<>".length());
                File file = new File(fPath);
                // The file is deleted right after reading, so a second read of the same bundle
                // finds no file and returns an empty list.
                if (!file.exists()) {
                    return objs;
                }
                json = FileUtil.readDataFromFile(fPath);
                file.delete();
            }
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                FileItem item = FileItemFactory.fromJson(array.getJSONObject(i));
                item.context = context;
                item.info = itemLabel;
                objs.add(item);
            }
        }
        return objs;
    }

    /**
     * Serializes the items' JSON. Lists longer than 100 go to a file named by the current second
     * and a counter, so each large call writes its own path.
     */
    public static String serializeObjects(ArrayList<FileItem> mSelectedObjs, Context context) throws IOException {
        ArrayList<JSONObject> list = new ArrayList<>();
        Iterator<FileItem> it = mSelectedObjs.iterator();
        while (it.hasNext()) {
            FileItem obj = it.next();
            list.add(obj.json);
        }
        JSONArray array = new JSONArray(list);
        String str = array.toString();
        // More than 100 items are written to a temp file instead of being passed inline
        if (mSelectedObjs.size() > 100) {
            long ts = System.currentTimeMillis() / 1000;
            String fPath = AppUtils.getAppDataDir(context) + "/intent_data_" + ts + "_" + INTENT_DATA_SEQ.incrementAndGet() + ".txt";
            FileUtil.writeDataToFile(fPath, str);
            // The marker prefix lets readObjectList tell a file path from inline JSON.
            return "<>DATA IN FILE<>" + fPath;
        }
        return str;
    }

    public static void putCopyExtras(ArrayList<FileItem> mSelectedObjs, Context context, Bundle options) throws IOException {
        options.putString("COPY_EXTRA_OBJS", serializeObjects(mSelectedObjs, context));
    }

    /**
     * Builds the copy or move dialog's arguments: source and destination types, the destination
     * folder JSON, the selected items, the cut and overwrite flags, and the title. If
     * putCopyExtras fails, the items key is absent and readObjectList later returns an empty list.
     */
    public static void showCopyDialog(FileItem destParentDir, ArrayList<FileItem> selectedObjs, boolean isCut, boolean isOverWrite, String dialogTitle, FragmentManager fm, ItemLabel srcItemLabel, Context context, String srcType, String srcId, String destType, String cloudStorageId, ItemLabel destinationItemLabel) {
        CopyFilesDialog saveDialog = new CopyFilesDialog();
        Bundle args = new Bundle();
        args.putString("srcTypeConst", srcType);
        args.putString("srcIdConst", srcId);
        args.putString("destTypeConst", destType);
        args.putString("strDestObjJSONConst", destParentDir.json.toString());
        try {
            putCopyExtras(selectedObjs, context, args);
        } catch (Exception e) {
        }
        args.putBoolean("strCutConst", isCut);
        args.putBoolean("strOvConst", isOverWrite);
        args.putString("strTitleConst", dialogTitle);
        try {
            // srcIdConst is written again here so that a VAULT source can overwrite it with the
            // VaultConfig JSON. A failed cast keeps the plain id.
            args.putString("srcIdConst", srcId);
            if (srcType.equals("VAULT")) {
                VaultConfig vc = (VaultConfig) srcItemLabel;
                args.putString("srcIdConst", vc.toJson().toString());
            }
            // For a VAULT destination the cloud id is replaced by the destination label's config
            // JSON. If the source cast throws first, the destination id is never set.
            args.putString("destIdConst", cloudStorageId);
            if (destType.equals("VAULT")) {
                VaultConfig vc2 = (VaultConfig) destinationItemLabel;
                args.putString("destIdConst", vc2.toJson().toString());
            }
        } catch (Exception e2) {
        }
        saveDialog.setArguments(args);
        // The fragment tag is the current time in milliseconds cast to int.
        saveDialog.show(fm, "dlg_filecopy_" + ((int) System.currentTimeMillis()));
    }

    /**
     * The item being renamed goes under strDestObjJSONConst, and the full selection under
     * COPY_EXTRA_OBJS.
     */
    public static void showRenameDialog(FileItem renameItem, ArrayList<FileItem> mSelectedObjs, FragmentManager fm, ItemLabel info, Context context, String currentType, String currentCloudId) {
        RenameDialogFragment saveDialog = new RenameDialogFragment();
        Bundle args = new Bundle();
        args.putString("srcTypeConst", currentType);
        args.putString("srcIdConst", currentCloudId);
        try {
            if (currentType.equals("VAULT")) {
                VaultConfig vc = (VaultConfig) info;
                args.putString("srcIdConst", vc.toJson().toString());
            }
        } catch (Exception e) {
        }
        args.putString("strDestObjJSONConst", renameItem.json.toString());
        try {
            putCopyExtras(mSelectedObjs, context, args);
        } catch (Exception e2) {
        }
        saveDialog.setArguments(args);
        saveDialog.show(fm, "dlg_filerename_" + ((int) System.currentTimeMillis()));
    }

    public static void showDeleteDialog(ArrayList<FileItem> selectedObjs, FragmentManager mFragmentManager, Context mContext, String currentType, String currentCloudId, ItemLabel info) {
        // With nothing selected, a toast is shown and no sheet opens.
        if (selectedObjs.size() == 0) {
            Toast.makeText(mContext, "Please select files/folders to delete", Toast.LENGTH_LONG).show();
            return;
        }
        DeleteFilesSheet t = new DeleteFilesSheet();
        Bundle args = new Bundle();
        args.putString("srcTypeConst", currentType);
        args.putString("srcIdConst", currentCloudId);
        try {
            if (currentType.equals("VAULT")) {
                VaultConfig vc = (VaultConfig) info;
                args.putString("srcIdConst", vc.toJson().toString());
            }
        } catch (Exception e) {
        }
        Iterator<FileItem> it = selectedObjs.iterator();
        boolean allInStorage;
        // Stops at the first item whose root type is not "Storage". For example, a selection with
        // one item of another root type gives false, so strRCBackupConst becomes true.
        while (true) {
            if (!it.hasNext()) {
                allInStorage = true;
                break;
            } else if (!it.next().getRootType().equals("Storage")) {
                allInStorage = false;
                break;
            }
        }
        args.putBoolean("strRCBackupConst", !allInStorage);
        try {
            putCopyExtras(selectedObjs, mContext, args);
        } catch (Exception e2) {
        }
        t.setArguments(args);
        t.show(mFragmentManager, DeleteFilesSheet.buildRequestKey());
    }

    /**
     * The two folder keys are filled crosswise: zipRootDir goes to strDestParentObjJSONConst and
     * zipRootParentDir to strDestObjJSONConst. The selection goes under COPY_EXTRA_OBJS and
     * srcItems under COPY_EXTRA_OBJS2.
     */
    public static void showZipDialog(FileItem zipRootParentDir, FileItem zipRootDir, ArrayList<FileItem> srcItems, ArrayList<FileItem> mSelectedObjs, FragmentManager fm, ItemLabel info, Context context, String srcType, String srcId) {
        ZipFileDialog saveDialog = new ZipFileDialog();
        Bundle args = new Bundle();
        args.putString("srcTypeConst", srcType);
        args.putString("srcIdConst", srcId);
        try {
            if (srcType.equals("VAULT")) {
                VaultConfig vc = (VaultConfig) info;
                args.putString("srcIdConst", vc.toJson().toString());
            }
        } catch (Exception e) {
        }
        args.putString("strDestParentObjJSONConst", zipRootDir.json.toString());
        args.putString("strDestObjJSONConst", zipRootParentDir.json.toString());
        try {
            // Both lists share one try, so if the first serialization throws, COPY_EXTRA_OBJS2 is
            // never written.
            putCopyExtras(mSelectedObjs, context, args);
            args.putString("COPY_EXTRA_OBJS2", serializeObjects(srcItems, context));
        } catch (Exception e2) {
        }
        saveDialog.setArguments(args);
        saveDialog.show(fm, "dlg_zip_dlg_" + ((int) System.currentTimeMillis()));
    }

    public static void showDetailsDialog(ArrayList<FileItem> mSelectedObjs, FileDetailsSheet.ShareTextProvider shareTextProvider, FragmentManager fm, Context context, String currentType, String currentCloudId) {
        if (mSelectedObjs.size() == 0) {
            Toast.makeText(context, "Please select files/folders to show details", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the first selected item's parent is looked up. If that lookup throws, the method
        // returns without showing anything.
        FileItem selected = mSelectedObjs.get(0);
        FileItem root = null;
        try {
            root = FileItemFactory.getParent(selected);
        } catch (Exception e) {
            return;
        }
        FileDetailsSheet t = FileDetailsSheet.newInstance();
        Bundle args = new Bundle();
        args.putString("srcTypeConst", currentType);
        args.putString("srcIdConst", currentCloudId);
        // The provider's text for the whole selection is passed to the sheet under
        // strRestorePathConst.
        String shareText = shareTextProvider.getShareText(mSelectedObjs);
        args.putString("strRestorePathConst", shareText);
        try {
            if (currentType.equals("VAULT")) {
                // For vaults, the config comes from the first item's info rather than from a
                // parameter.
                VaultConfig vc = (VaultConfig) mSelectedObjs.get(0).getInfo();
                args.putString("srcIdConst", vc.toJson().toString());
            }
        } catch (Exception e2) {
        }
        // Ids of all selected items, in selection order, are passed to the sheet as a string list.
        ArrayList<String> list = new ArrayList<>();
        Iterator<FileItem> it = mSelectedObjs.iterator();
        while (it.hasNext()) {
            FileItem obj = it.next();
            list.add(obj.getId2());
        }
        args.putStringArrayList("srcObJIDList", list);
        // root is set here; a failed parent lookup returns before this point.
        args.putString("srcObjParentStr", root.json.toString());
        t.setArguments(args);
        t.show(fm, FileDetailsSheet.buildRequestKey());
    }
}
