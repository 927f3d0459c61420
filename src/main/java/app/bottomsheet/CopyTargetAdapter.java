/*
 * Supplies a RecyclerView with one row per copy or move destination, reading the same FileItem
 * list that the hosting sheet filled. Each bound row shows the item's display name, prefixed with
 * its storage kind by decorateTitle. Its icon is the drawable resource whose id is the item's
 * getPriority value, sized as a square from a reference drawable's height. The row panel stores
 * its adapter position as its tag and gets a TargetClickListener, which reads that tag, the
 * listener, targets and operationKey back from this adapter.
 */
package app.bottomsheet;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.localstore.ArchiveItem;
import app.localstore.FolderItem;
import app.localstore.IconArchiveItem;
import app.localstore.IconFolderItem;
import app.localstore.IconMediaItem;
import app.localstore.MediaItem;
import app.model.FileItem;

import com.quarelia.filex.R;

import java.util.ArrayList;

public final class CopyTargetAdapter extends RecyclerView.Adapter<CopyTargetAdapter.TargetViewHolder> {

    /**
     * Declares no methods; TargetClickListener casts the listener to CopyTargetsSheet, so only
     * that sheet works here.
     */
    public interface CopyTargetsListener {

    }

    public Activity                      activity;
    public CopyTargetsListener           listener;

    public ArrayList<FileItem>           targets;
    /**
     * Not used for binding; TargetClickListener reads it and puts it into the result bundle.
     */
    public String                        operationKey;


    public CopyTargetAdapter(Activity activity,CopyTargetsListener listener,
                      ArrayList<FileItem> targets,String operationKey) {
        super();
        this.activity      = activity;
        this.listener      = listener;
        this.targets       = targets;
        this.operationKey  = operationKey;
    }

    /**
     * Matches on the exact simple class name, so a subclass of these item classes keeps its plain
     * name. For example, an ArchiveItem named "Card" becomes "SDCARD (Card)", while a class
     * outside the six listed returns fname unchanged.
     */
    public String         decorateTitle(FileItem fItem,String fname)
    {
        String newTitle = fname;
        if(    fItem.getClass().getSimpleName().equals(ArchiveItem.class.getSimpleName())
                || fItem.getClass().getSimpleName().equals(IconArchiveItem.class.getSimpleName()))
            newTitle = "SDCARD ("+newTitle +")";
        else
        if(    fItem.getClass().getSimpleName().equals(MediaItem.class.getSimpleName())
                || fItem.getClass().getSimpleName().equals(IconMediaItem.class.getSimpleName()))
            newTitle = "USB ("+newTitle +")";
        else
        if(  fItem.getClass().getSimpleName().equals(FolderItem.class.getSimpleName())
                || fItem.getClass().getSimpleName().equals(IconFolderItem.class.getSimpleName()))
            newTitle = "External ("+newTitle +")";

        return newTitle;
    }


    @Override
    public void onBindViewHolder(TargetViewHolder holder, int position) {
        FileItem fileItem = targets.get(position);
        String   title  = "ROOT";
        View itemView = holder.itemView;
        LinearLayout rowPanel = (LinearLayout) itemView.findViewById(R.id.llfilecopytarget);
        ImageView  imgView         = (ImageView) itemView.findViewById(R.id.imgfilecopytargetIcon);
        TextView   nameTextView    = (TextView) itemView.findViewById(R.id.txtfilecopytargetName);
        // If reading or decorating the name throws, the row keeps the "ROOT" fallback title.
        try {
            title       = fileItem.getDisplayName();
            title = decorateTitle(fileItem,title);
        } catch (Exception e) {}
        nameTextView.setText(title);
        imgView.setImageResource(fileItem.getPriority());
        // Get the dimensions of internal image
        final android.graphics.BitmapFactory.Options options =   new android.graphics.BitmapFactory.Options();
        // Decoding with inJustDecodeBounds allocates no bitmap and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds =   true;
        android.graphics.BitmapFactory.decodeResource(activity.getResources(), R.drawable.fileitem, options);
        //Mimicking exact same size of the internal image
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(options.outHeight, options.outHeight);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, 0, 0, 0);//(left, top, right, bottom)
        imgView.setLayoutParams(params);
        // TargetClickListener casts this tag back to an Integer and uses it as an index into
        // targets.
        rowPanel.setTag(position);
        rowPanel.setOnClickListener(new TargetClickListener(CopyTargetAdapter.this));
    }

    @Override
    public TargetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View messageView = LayoutInflater.from(activity).inflate(R.layout.bottom_sheet_filecopy_targets_row, parent, false);
        TargetViewHolder vh = new TargetViewHolder(messageView);
        return vh;
    }

    @Override
    public int getItemCount() {
        return targets.size();
    }

    public final class TargetViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view as RecyclerView.ViewHolder's own itemView field, which it hides.
         */
        public View itemView;

        public TargetViewHolder(View view) {
            super(view);
            itemView = view;
        }
    }
}
