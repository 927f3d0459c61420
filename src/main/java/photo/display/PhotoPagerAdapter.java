package photo.display;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.CancellationSignal;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.files.ui.FileActionUtils;
import app.files.ui.FileIntents;
import app.files.ui.GlideHelper;
import app.files.ui.GlideRequestBuilder;
import app.model.FileItem;
import app.pager.PagerAdapterBase;
import app.util.FileUtil;


import com.quarelia.filex.R;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;


/**
 * Pager adapter for full screen photos; each page is a layout holding the photo, a progress bar
 * and a video mark.
 */
public final class PhotoPagerAdapter extends PagerAdapterBase {
    /**
     * Photo adapter to load images
     */

    public Activity activity;
    public ArrayList<FileItem> items;

    public OnPhotoTapListener photoTapListener = null;
    public OnOutsidePhotoTapListener outsideTapListener = null;

    public PhotoPagerAdapter(Activity activity, ArrayList<FileItem> items) {
        super();
        this.activity = activity;
        this.items = items;
    }

    @Override
    /**
     * Create the page for the given position and add its view to the container.
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns the view of the new page.
     */
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_fullscreen_image, container, false);
        ProgressBar prBar = (ProgressBar) view.findViewById(R.id.prPhotoScreenBusyTest);
        prBar.setVisibility(View.VISIBLE);
        PhotoView imageView = (PhotoView) view.findViewById(R.id.photoViewFullScreenImage);

        FileItem fItem = items.get(position);


        ImageView imgVideo = (ImageView) view.findViewById(R.id.imgPhotoViewFullScreenVideoMark);
        // The mark view carries the item as its tag, which getItemPosition reads back to find the
        // page.
        imgVideo.setTag(items.get(position));

        //If the item is a video then show play icon
        if (FileUtil.isFileTypeVideo(fItem.getId2())) {
            //Show video icon
            imgVideo.setVisibility(View.VISIBLE);
            //open the video on click of the video play icon
            imgVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    FileItem item = (FileItem) v.getTag();
                    FileIntents.openMedia(activity, item, item.getUri(activity));

                }
            });
        } else {
            imgVideo.setVisibility(View.GONE);
        }

        // Dropbox videos skip the local thumbnail path and load through the file item request
        // below.
        if(FileUtil.isFileTypeVideo(fItem.getId2()) && !fItem.getType().equals("DROPBOX_FILE")) {

            Log.v("Sky PhotoAdapter", "loading image of video = " + fItem.getId2());
            CancellationSignal thumbnailCancelSignal = new CancellationSignal();
            try {

                //Load thumbnails based on video
                String path = fItem.getFilePath(); // path to your video file
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(path);
                String _width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String _height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // Missing width or height metadata makes parseInt throw, which ends in the catch
                // below.
                Size size = new Size(Integer.parseInt(_width), Integer.parseInt(_height));

                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(new File(fItem.getFilePath()), size, thumbnailCancelSignal);
                RequestBuilder glideRequest = ((GlideRequestBuilder) GlideHelper.getGlideRequestManager(activity).asBitmap().load(thumb)
                                            .transition(BitmapTransitionOptions.withCrossFade()))
                                            .error(FileActionUtils.getFileIconRes(fItem.getName2()))
                                            .applyTransforms(new RotateTransformation(fItem.getId2()), new FitCenter());
                // Any failure before this line ends in the catch below, which shows the file icon
                // instead.
                glideRequest.into(new VideoThumbnailTarget(imageView, fItem, prBar));
            } catch (Exception ex) {
                //Error in creating video thumbnail
                Log.e("Sky PhotoAdapter", "video thumbnail failed = " + fItem.getId2(), ex);
                prBar.setVisibility(View.GONE);
                imageView.setImageResource(FileActionUtils.getFileIconRes(fItem.getName2()));
            }

        } else {

            RequestBuilder glideRequest = GlideHelper.getGlideRequestManager(activity).asBitmap().load(fItem).error(FileActionUtils.getFileIconRes(fItem.getName2()))
                    .applyTransforms(new RotateTransformation(fItem.getId2()), new FitCenter());
            glideRequest.into(new ImageThumbnailTarget(imageView, fItem, prBar));
        }

        // The outside tap listener is only set together with the photo tap listener.
        if(photoTapListener != null) {
            imageView.setOnPhotoTapListener(photoTapListener);
            imageView.setOnOutsidePhotoTapListener(outsideTapListener);
        }
        container.addView(view);
        return view;
    }

    @Override
    /**
     * Remove a page for the given position from its container.
     *
     * @param container The containing View from which the page will be removed.
     * @param position  The page position to be removed.
     * @param object    The same object that was returned by instantiateItem
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.v("Sky PhotoAdapter", "Sky destroyItem = " + position);
        // The page object is the inflated view, whose root must be a FrameLayout for this cast.
        FrameLayout frameLayout = (FrameLayout) object;
        container.removeView(frameLayout);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by their own view, as instantiateItem returns it.
        return view == object;
    }

    @Override
    public int getCount() {
        Log.v("Sky PhotoAdapter", "getCount = " + items.size());
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Matches the page to an item by id, so a reordered list keeps the page at its new index.
        FrameLayout currentview = (FrameLayout) object;
        ImageView imgVideo = currentview.findViewById(R.id.imgPhotoViewFullScreenVideoMark);
        FileItem oItem = (FileItem) imgVideo.getTag();
        for(int i = 0; i < items.size(); i++) {
            FileItem fItem = items.get(i);
            if(fItem.getId2().equals(oItem.getId2())) {
                Log.v("Sky PhotoAdapter", "Sky getItemPosition = " + i);
                return i;
            }
        }
        // -2 marks the page as no longer present
        Log.v("Sky PhotoAdapter", "Sky getItemPosition = -2");
        // POSITION_NONE tells the pager to destroy and rebuild this page.
        return POSITION_NONE;
    }

    public FileItem getItem(int position) {
        Log.v("Sky PhotoAdapter", "getItem = " + position);
        return items.get(position);
    }


}
