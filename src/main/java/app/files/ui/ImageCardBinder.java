/*
 * Fills the image slot imgStorageListImageCard of a file card. Folders get a fixed folder
 * drawable, and images and videos go to loadThumbnail. PDFs and APKs get a Glide-rendered preview
 * unless their type is LOCAL_VAULT_FILE or SKY_SMB_FILE2. All other files get a typed icon tinted
 * from a theme attribute. bindFolderCard also sizes the slot and bindListCard also clears the
 * frame background, and both pick the branch from the item's display path.
 */
package app.files.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarelia.filex.R;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import app.common.FileIconInfo;
import app.localstore.LocalFileItem;
import app.model.DelegatingFileItem;
import app.model.FileItem;
import app.task.ThumbnailLoader;
import app.task.VaultConfig;
import app.util.AppUtils;
import app.util.FileUtil;

import java.io.File;

public final class ImageCardBinder {
    /** The list (details) view mode of the recent-files grid. */
    public static final String LIST_FORMAT = "DETAILS";

    /**
     * Set to the same text as LIST_FORMAT in the static block below; being non-final, it can be
     * reassigned at runtime.
     */
    public static String detailsMode;

    static {
        // Reading this field makes sure FileActionUtils is initialized first.
        int flag = FileActionUtils.DEFAULT_FLAG;
        detailsMode = "DETAILS";
    }

    /**
     * The image view gets i by i2 pixel LayoutParams, gravity 17 (Gravity.CENTER) and a 10 px
     * bottom margin before any image is chosen.
     */
    public static void bindFolderCard(Activity activity, View view, FileItem item, int i, int i2) {
        ImageView imageView = (ImageView) view.findViewById(R.id.imgStorageListImageCard);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(i, i2);
        params.gravity = 17;
        params.setMargins(0, 0, 0, 10);
        imageView.setLayoutParams(params);
        // The tint is cleared first because a reused view may still carry the tint of the item it
        // showed before; folders then apply their own green tint.
        imageView.clearColorFilter();
        if (!item.isFile()) {
            imageView.setImageResource(R.drawable.ic_folder_blue);
            imageView.setColorFilter(activity.getResources().getColor(R.color.colorLightGreenFolder));
            return;
        }
        String displayPath = FileActionUtils.getDisplayPath(item);
        if (FileUtil.isFileTypeImage(displayPath) || FileUtil.isFileTypeVideo(displayPath)) {
            loadThumbnail(false, activity, view, item);
        } else {
            loadFileIcon(activity, view, item);
        }
    }

    /**
     * Resets the tint and the frame background so no PDF border from an earlier bind stays behind.
     * The frame may be absent from the inflated layout, hence the null check.
     */
    public static void bindListCard(boolean z, Activity activity, View view, FileItem item) {
        ImageView imageView = (ImageView) view.findViewById(R.id.imgStorageListImageCard);
        imageView.clearColorFilter();
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fmStorageListImageCard_recent);
        if (frameLayout != null) {
            frameLayout.setBackground(null);
        }
        if (item.isFile()) {
            String displayPath = FileActionUtils.getDisplayPath(item);
            if (FileUtil.isFileTypeImage(displayPath) || FileUtil.isFileTypeVideo(displayPath)) {
                loadThumbnail(z, activity, view, item);
            } else {
                loadFileIcon(activity, view, item);
            }
        } else {
            imageView.setImageResource(R.drawable.ic_folder_card);
        }
    }

    public static void loadFileIcon(Activity activity, View view, FileItem item) {
        String displayPath = FileActionUtils.getDisplayPath(item);
        // Looks up the icon at size 36; iconRes and colorAttr come back as boxed Integers and are
        // unboxed wherever they are used.
        FileIconInfo geDisplayIconInfo = FileUtil.geDisplayIconInfo(displayPath, 36);
        ImageView imageView = (ImageView) view.findViewById(R.id.imgStorageListImageCard);
        if (FileUtil.isFileTypePdf(displayPath)) {
            // Items of these two types get no Glide load; they only show the plain tinted icon.
            if (item.getType().equals("LOCAL_VAULT_FILE") || item.getType().equals("SKY_SMB_FILE2")) {
                imageView.setImageResource(((Integer) geDisplayIconInfo.iconRes).intValue());
                imageView.setColorFilter(AppUtils.resolveThemeAttribute(activity, ((Integer) geDisplayIconInfo.colorAttr).intValue()));
                return;
            } else {
                ((FrameLayout) view.findViewById(R.id.fmStorageListImageCard_recent)).setBackgroundResource(R.drawable.rounded_pdf_border_36);
                // The item is wrapped in a DelegatingFileItem, which then serves as the Glide
                // model for the preview, shown inside a rounded PDF border.
                DelegatingFileItem delegatingFileItem = new DelegatingFileItem();
                delegatingFileItem.delegate = item;
                GlideHelper.getGlideRequestManager(activity).asBitmap().load(delegatingFileItem).diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.drawable.ic_thumb_loading).applyTransforms(new CenterCrop(), new RoundedCorners(3)).into(imageView);
                imageView.setColorFilter(android.R.color.transparent);
                return;
            }
        }
        // Anything that is neither a PDF nor an APK ends here with the typed icon.
        if (!FileUtil.isFileTypeApk(displayPath)) {
            imageView.setImageResource(((Integer) geDisplayIconInfo.iconRes).intValue());
            imageView.setColorFilter(AppUtils.resolveThemeAttribute(activity, ((Integer) geDisplayIconInfo.colorAttr).intValue()));
            return;
        }
        // APKs follow the same split as PDFs: a plain icon for the two listed types and a Glide
        // preview for everything else.
        if (item.getType().equals("LOCAL_VAULT_FILE") || item.getType().equals("SKY_SMB_FILE2")) {
            imageView.setImageResource(((Integer) geDisplayIconInfo.iconRes).intValue());
            imageView.setColorFilter(AppUtils.resolveThemeAttribute(activity, ((Integer) geDisplayIconInfo.colorAttr).intValue()));
        } else {
            DelegatingFileItem delegatingFileItem2 = new DelegatingFileItem();
            delegatingFileItem2.delegate = item;
            GlideHelper.getGlideRequestManager(activity).asBitmap().load(delegatingFileItem2).diskCacheStrategy(DiskCacheStrategy.RESOURCE).applyTransforms(new CenterCrop(), new RoundedCorners(10)).placeholder(R.drawable.ic_thumb_loading).applyTransforms(new CenterCrop(), new RoundedCorners(3)).into(imageView);
            imageView.setColorFilter(android.R.color.transparent);
        }
    }

    /**
     * Only items that are local and have a positive size get a real thumbnail. For example, a
     * remote 2,000-byte image that is not an archive falls to ic_photo_preview, while the same
     * item reported as an archive is loaded through Glide with the type icon as placeholder.
     */
    public static void loadThumbnail(boolean z, Activity activity, View view, FileItem item) {
        ImageView imageView = (ImageView) view.findViewById(R.id.imgStorageListImageCard);
        String displayPath = FileActionUtils.getDisplayPath(item);
        int fileIconRes = FileActionUtils.getFileIconRes(displayPath);
        if (item.getSize() <= 0 || !item.isLocal()) {
            if (item.getSize() > 0 && item.isArchive()) {
                DelegatingFileItem delegatingFileItem = new DelegatingFileItem();
                delegatingFileItem.delegate = item;
                GlideHelper.getGlideRequestManager(activity).asBitmap().load(delegatingFileItem).placeholder(fileIconRes).into(imageView);
                return;
            }
            imageView.setImageResource(FileUtil.isFileTypeImage(displayPath) ? R.drawable.ic_photo_preview : R.drawable.ic_file_generic_preview);
            return;
        }
        // The check compares simple class names, so a subclass of LocalFileItem does not take this
        // path.
        if (item.getClass().getSimpleName().equals(LocalFileItem.class.getSimpleName())) {
            try {
                // The stored thumbnail is looked up by parent id and name, with the item's info
                // cast to VaultConfig. A read failure or a wrong info type throws and lands in the
                // catch below.
                Bitmap bitmap = ThumbnailLoader.toBitmap(ThumbnailLoader.readThumbnail(item.getParentId(), item.getName2(), (VaultConfig) item.getInfo()));
                ((GlideRequestBuilder) GlideHelper.getGlideRequestManager(activity).asDrawable().load(bitmap)).applyTransforms(new CenterCrop(), new RoundedCorners(10)).placeholder(fileIconRes).into(imageView);
                return;
            } catch (Exception e) {
                // On any failure, the file-type icon is shown, tinted with color4.
                imageView.setImageResource(fileIconRes);
                imageView.setColorFilter(activity.getResources().getColor(R.color.color4));
                return;
            }
        }
        // Other local files are loaded from the path in getId2 as a file Uri, so that value must
        // be a filesystem path.
        GlideHelper.getGlideRequestManager(activity).asBitmap().load(Uri.fromFile(new File(item.getId2()))).applyTransforms(new CenterCrop(), new RoundedCorners(10)).placeholder(fileIconRes).into(imageView);
    }
}
