/*
 * Draws a breadcrumb row of path cards: the root card shows an icon picked from the item's class,
 * type or root name, and deeper cards show shortened folder names. items and itemStates are
 * parallel lists; addItem appends to both, truncateTo cuts both back to a chosen card, and bind
 * reads them by position. In selectionMode 0 the card at selectedPosition is filled and the rest
 * are outlined; otherwise itemStates decide the fill and whether a newly added card slides in.
 * TopPathClickListener, attached to each card with its position as tag, updates the selection and
 * forwards the tapped item to PathSelectListener.
 */
package com.quarelia.filex;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.drive.DriveEntry;
import app.dropbox.DropboxEntry;
import app.localstore.ArchiveItem;
import app.localstore.FolderItem;
import app.localstore.IconArchiveItem;
import app.localstore.IconFolderItem;
import app.localstore.IconMediaItem;
import app.localstore.ItemSource;
import app.localstore.MediaItem;
import app.localstore.MediaStoreFolder;
import app.localstore.AppFileItem;
import app.model.ExternalFileItem;
import app.model.FileItem;
import app.util.ShowViewOnEndListener;

public final class TopPathAdapter extends RecyclerView.Adapter {

    public Activity activity;
    public ArrayList<FileItem> items;

    /**
     * Labels of at most this many characters get two spaces of padding on each side.
     */
    public int spanCount = 3;
    /**
     * Non-root labels longer than this are cut to this many characters plus a dot.
     */
    public int maxLabelLength = 15;

    public int selectedPosition = 0;
    /**
     * 0 means single selection through selectedPosition; any other value styles cards from
     * itemStates.
     */
    public int selectionMode = 0;

    public int defaultIconRes = -1;
    public String rootLabel = null;
    public TopPathAdapter.PathSelectListener listener;
    /**
     * One entry per item, read only when selectionMode is not 0: 0 outlines the card, 1 fills it
     * and slides a non-root card in, 2 (set by truncateTo) fills it without animation.
     */
    public ArrayList<Integer> itemStates;
    public boolean highlightSelected = false;
    /**
     * Replaced in the constructor by the theme's colorTextOnWhite value; used for unselected cards
     * when highlightSelected is true.
     */
    public int highlightColor = 0xFFFFFF;

    public TopPathAdapter(Activity activity, PathSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.items = new ArrayList<FileItem>();
        this.itemStates = new ArrayList<Integer>();

        Resources.Theme theme = this.activity.getTheme();
        TypedValue backgroundValue = new TypedValue();
        theme.resolveAttribute(R.attr.colorTextOnWhite, backgroundValue, true);
        highlightColor = backgroundValue.data;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemViewType) {
        // Inflated without a parent, so the card gets no layout params from the RecyclerView.
        View rowView = LayoutInflater.from(activity).inflate(R.layout.filesactivity_topath_cardview, null, false);
        return new TopPathViewHolder(rowView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopPathViewHolder myViewHolder = (TopPathViewHolder) holder;
        FileItem item2 = items.get(position);

        View rowView = myViewHolder.rowView;
        LinearLayout lltopCardFolderNameBorder = (LinearLayout) rowView.findViewById(R.id.lltopCardFolderNameBorder);
        ImageView imgTopCardMainDrive = (ImageView) rowView.findViewById(R.id.imgTopCardMainDrive);
        TextView topCardTxtFolderName = (TextView) rowView.findViewById(R.id.topCardTxtFolderName);

        String label = null;


        // Only the first card shows an icon; when rootLabel is set it keeps defaultIconRes,
        // otherwise the icon is chosen from class, type and root name.
        if (position == 0) {
            int icon = this.defaultIconRes;
            if(rootLabel != null){
                icon = this.defaultIconRes;
            }else {
            String type = item2.getType();
            // Exact MediaStoreFolder and any ItemSource pick the icon from their root name; a
            // failing getRootName leaves the name empty, which gives the default storage icon.
            if(item2.getClass().equals(MediaStoreFolder.class) || (item2 instanceof ItemSource)) {
                String rootName = "";
                try{
                    rootName = item2.getRootName();
                }catch(Exception e){
                }
                if(rootName.equals("SDCARD")){
                    icon = R.drawable.sdcard;
                }else if(rootName.equals("Musics")){
                    icon = R.drawable.ic_music_folder;
                }else if(rootName.equals("Photos")){
                    icon = R.drawable.ic_insert_photo;
                }else if(rootName.equals("Videos")){
                    icon = R.drawable.folder_video;
                }else if(rootName.equals("UnZip")){
                    icon = R.drawable.ic_unarchive;
                }else if(rootName.equals("Vault")){
                    icon = R.drawable.ic_vault;
                }else if(rootName.equals("Downloads")){
                    icon = R.drawable.ic_downloads;
                }else if(rootName.equals("Docs")){
                    icon = R.drawable.ic_home_docs;
                }else{
                    icon = R.drawable.storage_default;
                }
            }else if (type.equals("SKY_SMB_FOLDER2")) {
                icon = R.drawable.ic_folder_network_tile;
            } else if(type.equals("SKY_LOCAL_VAULT_FOLDER")){
                icon = R.drawable.ic_vault_folder;
            }else if(item2 instanceof DriveEntry){
                icon = R.drawable.google_drive;
            } else if (item2 instanceof DropboxEntry) {
                icon = R.drawable.dropbox;
            } else if (item2 instanceof AppFileItem) {
                icon = R.drawable.ic_apps;
            } else if (item2 instanceof ArchiveItem || item2 instanceof IconArchiveItem) {
                icon = R.drawable.ic_storage;
            } else if (item2 instanceof MediaItem || item2 instanceof IconMediaItem) {
                icon = R.drawable.ic_usb;
            } else if (item2 instanceof FolderItem || item2 instanceof IconFolderItem) {
                icon = R.drawable.ic_external_storage;
            }else if(item2.getClass().equals(ExternalFileItem.class)){
                String rootName = "";
                try{
                rootName = item2.getRootName();
                }catch(Exception e){
                }
                if(rootName.equals("Recycle Bin")){
                    icon = R.drawable.ic_recycle_bin;
                }else if(rootName.equals("Device")){
                    icon = R.drawable.ic_mobile_device;
                }else{
                    icon = R.drawable.ic_storage;
                }
            }else {
                icon = R.drawable.ic_storage;
            }
            }
            imgTopCardMainDrive.setImageResource(icon);
            imgTopCardMainDrive.setVisibility(View.VISIBLE);
            // rootLabel overrides the item's root name, and an exception from getRootName yields
            // "ROOT".
            try{
                if(this.rootLabel != null){
                    label = this.rootLabel;
                }else {
                    label = item2.getRootName();
                }
            }catch(Exception e){
                label = "ROOT";
            }
        } else {
            imgTopCardMainDrive.setVisibility(View.GONE);
            label = item2.getDisplayName();
            // For example a 17-character name such as "Screenshots_album" becomes
            // "Screenshots_alb.".
            if (label.length() > maxLabelLength) {
                String s = label.substring(0, maxLabelLength);
                label = s + ".";
            }
        }

        // An empty label falls back to a MediaStoreFolder's root name or to "Internal Storage";
        // this runs after the root-card lookup, so it also covers an empty rootLabel.
        if(label.equals("")){
            if(item2 instanceof MediaStoreFolder){
                try{
                    label = item2.getRootName();
                }catch(Exception e){
                    label = "Internal Storage";
                }
            }else{
                label = "Internal Storage";
            }
        }
        // For example "Doc" becomes "  Doc  ", while "Docs" is shown as is.
        if (label.length() <= spanCount) {
            label = "  " + label + "  ";
        }
        topCardTxtFolderName.setText(label);
        LinearLayout lltopCardFolderName = (LinearLayout) rowView.findViewById(R.id.lltopCardFolderName);
            // The tag is the bound position, which TopPathClickListener reads to find the tapped
            // card.
            lltopCardFolderName.setTag(position);
            lltopCardFolderName.setOnClickListener(new TopPathClickListener(this));

        int backgroundResourceId = -1;
        // In single selection mode the selected card is filled with white text; other cards are
        // outlined with highlightColor text when highlightSelected is set, or with white
        // otherwise.
        if (selectionMode == 0) {
            rowView.setAlpha(1.0f);
            if (selectedPosition == position) {
                lltopCardFolderNameBorder.setBackgroundResource(R.drawable.rounded_white_background);
                topCardTxtFolderName.setTextColor(Color.rgb(255, 255, 255));
                imgTopCardMainDrive.setColorFilter(Color.rgb(255, 255, 255));
            } else {
                backgroundResourceId = R.drawable.rounded_on_white_border1;
                int textColor = highlightColor;
                if(!highlightSelected){
                    backgroundResourceId = R.drawable.rounded_white_border1;
                    textColor = Color.rgb(255, 255, 255);
                }
                lltopCardFolderNameBorder.setBackgroundResource(backgroundResourceId);
                topCardTxtFolderName.setTextColor(textColor);
                imgTopCardMainDrive.setColorFilter(textColor);
            }
        } else {
            if (itemStates.get(position) >= 1) {
                // A non-root card in state 1 slides in from 700 pixels right and down to its place
                // over 500 ms while fading to full opacity.
                if (position!= 0 && itemStates.get(position) == 1) {
                    ObjectAnimator animation = ObjectAnimator.ofFloat(myViewHolder.rowView, "translationX", 700, 0f);
                    animation.setDuration(500);
                    animation.start();
                    animation = ObjectAnimator.ofFloat(myViewHolder.rowView, "translationY", 700, 0f);
                    animation.setDuration(500);
                    animation.start();
                    final View v = myViewHolder.rowView;
                    v.animate().alpha(1.0f).setDuration(500).setListener(new ShowViewOnEndListener(v));
                } else{
                    myViewHolder.rowView.setAlpha(1.0f);
                }
                lltopCardFolderNameBorder.setBackgroundResource(R.drawable.rounded_white_background);
            }else {
                backgroundResourceId = R.drawable.rounded_on_white_border1;
                if(!highlightSelected){
                    backgroundResourceId = R.drawable.rounded_white_border1;
                }
                lltopCardFolderNameBorder.setBackgroundResource(backgroundResourceId);
                myViewHolder.rowView.setAlpha(1.0f);
            }
            // In this mode the icon and text are white whatever the card's state.
            imgTopCardMainDrive.setColorFilter(Color.rgb(255, 255, 255));
            topCardTxtFolderName.setTextColor(Color.rgb(255, 255, 255));
        }

    }
    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    public final void addItem(FileItem item) {
        items.add(item);
        // New cards start in state 1 so they animate in selection mode; nothing is notified here,
        // so the caller has to tell the RecyclerView about the insert.
        itemStates.add(1);
    }

    public final void setItemState(int position, Integer state) {
        itemStates.set(position, state);
    }

    public final FileItem getItem(int index) {
        FileItem result = null;
        // An index past the end returns null instead of throwing.
        if(this.items.size()-1 >= index) {
            result = items.get(index);
        }
        return result;
    }

    /**
     * Keeps cards 0 to index, drops the rest from both lists and sets the kept last card to state
     * 2. With 5 cards, truncateTo(1) removes positions 2 to 4 with one range notice and redraws
     * card 1; when index is already the last card nothing is removed and nothing is notified.
     * index must be below the list size, since subList rejects a start past the end.
     */
    public final void truncateTo(int index) {
        int itemCount = this.items.size();
        items.subList(index + 1, itemCount).clear();
        itemStates.subList(index + 1, itemCount).clear();
        itemStates.set(index, 2);
        if (index + 1 < itemCount){
            notifyItemRangeRemoved(index + 1, itemCount - (index + 1));
            notifyItemChanged(index);
        }
    }

    public interface PathSelectListener {
        void onPathSelected(FileItem item);
    }

    public final class TopPathViewHolder extends RecyclerView.ViewHolder {
        public View rowView;

        public TopPathViewHolder(View autoLayout) {
            super(autoLayout);
            this.rowView = autoLayout;
        }
    }
}
