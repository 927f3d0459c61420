/*
 * Shows a list of option keys as rows of a popup, turning each key into a localized label during
 * binding. onBindViewHolder compares the row's key against a fixed chain of key names, picks the
 * matching string resource, and attaches a click listener built from this adapter and that key.
 * The ResultCallback and FileItem given to the constructor are only stored in public fields here.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.FileItem;

import com.quarelia.filex.R;

import java.util.ArrayList;

public final class MoreOptionsAdapter extends RecyclerView.Adapter {
    
    public Context context;

    /**
     * Starts at -1 and is not changed anywhere in this class, so every row's tag gets the same
     * value unless other code assigns this field.
     */
    public int selectedPosition;

    public ArrayList<String> items;
    
    public ResultCallback listener;
    
    /**
     * Despite its name this field holds the FileItem; the ResultCallback is kept in listener.
     */
    public FileItem callback;
    
    public MoreOptionsAdapter(Context context, ResultCallback listener, FileItem fileItem, ArrayList<String> arrayList) {
        this.context = context;
        this.listener = listener;
        this.items = arrayList;
        this.callback = fileItem;
        this.selectedPosition = -1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // A key that matches none of the branches leaves txt null, and TextView.setText then shows
        // an empty label for that row.
        String txt = null;
        MoreOptionViewHolder viewHolder = (MoreOptionViewHolder) holder;
        String str = this.items.get(position);
        // Keys are compared with equals on the item, so a null entry in items throws
        // NullPointerException here; a key must match one of these literals exactly, including
        // case.
        if (str.equals("MORE_OPTION_SELECT")) {
            txt = this.context.getString(R.string.MORE_OPTION_SELECT);
        } else if (str.equals("MORE_OPTION_SHARE")) {
            txt = this.context.getString(R.string.MORE_OPTION_SHARE);
        } else if (str.equals("MORE_OPTION_SHARE_APK")) {
            txt = this.context.getString(R.string.MORE_OPTION_SHARE_APK);
        } else if (str.equals("MORE_OPTION_SHARE_LINK")) {
            txt = this.context.getString(R.string.MORE_OPTION_SHARE_LINK);
        } else if (str.equals("MORE_OPTION_OPEN")) {
            txt = this.context.getString(R.string.MORE_OPTION_OPEN);
        } else if (str.equals("MORE_OPTION_OPEN_WITH")) {
            txt = this.context.getString(R.string.MORE_OPTION_OPEN_WITH);
        } else if (str.equals("MORE_OPTION_FILE_INFO")) {
            txt = this.context.getString(R.string.MORE_OPTION_FILE_INFO);
        } else if (str.equals("MORE_OPTION_DELETE")) {
            txt = this.context.getString(R.string.MORE_OPTION_DELETE);
        } else if (str.equals("MORE_OPTION_DELETE_PERMANENTLY")){
            txt = this.context.getString(R.string.MORE_OPTION_DELETE_PERMANENTLY);
        } else if (str.equals("MORE_OPTION_RENAME")) {
            txt = this.context.getString(R.string.MORE_OPTION_RENAME);
        } else if (str.equals("MORE_OPTION_COPY")) {
            txt = this.context.getString(R.string.MORE_OPTION_COPY);
        } else if (str.equals("MORE_OPTION_MOVE")) {
            txt = this.context.getString(R.string.MORE_OPTION_MOVE);
        } else if (str.equals("MORE_OPTION_MOVE_TO_VAULT")) {
            txt = this.context.getString(R.string.MORE_OPTION_MOVE_TO_VAULT);
        } else if (str.equals("MORE_OPTION_MOVE_OUT_OF_VAULT")) {
            txt = this.context.getString(R.string.MORE_OPTION_MOVE_OUT_OF_VAULT);
        } else if (str.equals("MORE_OPTION_ZIPFILE")){
            // The key is spelled ZIPFILE without an underscore while the resource is ZIP_FILE; the
            // same holds for the unzip key below.
            txt = this.context.getString(R.string.MORE_OPTION_ZIP_FILE);
        } else if (str.equals("MORE_OPTION_UNZIPFILE")) {
            txt = this.context.getString(R.string.MORE_OPTION_UNZIP_FILE);
        } else if (str.equals("MORE_OPTION_RESTORE")) {
            txt = this.context.getString(R.string.MORE_OPTION_RESTORE);
        } else if (str.equals("MORE_OPTION_APPINFO")){
            // This key takes its label from the MORE_OPTION_ENABLE_DETAILS resource, not a
            // resource named after the key.
            txt = this.context.getString(R.string.MORE_OPTION_ENABLE_DETAILS);
        } else if (str.equals("MORE_OPTION_SHOW_DETAILS")){
            txt = this.context.getString(R.string.MORE_OPTION_SHOW_DETAILS);
        } else if (str.equals("MORE_OPTION_APP_UNINSTALL")) {
            txt = this.context.getString(R.string.MORE_OPTION_APP_UNINSTALL);
        } else if (str.equals("MORE_OPTION_ADD_FAV")) {
            txt = this.context.getString(R.string.MORE_OPTION_ADD_FAV);
        }
        final LinearLayout lLayout = (LinearLayout) viewHolder.itemView.findViewById(R.id.llPopUpFilesMoreOption);
        // The tag is selectedPosition, not the bound position, so it does not identify which row
        // was tapped.
        lLayout.setTag(Integer.valueOf(selectedPosition));

        final String finalStr = str;
        // A fresh listener holding this row's key is made on every bind, so a recycled row never
        // keeps the key it showed before.
        lLayout.setOnClickListener(new ShareLinkClickListener(this, finalStr));

        ((TextView) viewHolder.itemView.findViewById(R.id.txtFilesMoreOptionsText)).setText(txt);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE. Passing false keeps
        // the row detached so RecyclerView can attach it itself.
        View view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.popup_files_more_options_item, parent, false);
        MoreOptionViewHolder viewHolder = new MoreOptionViewHolder(view);
        return viewHolder;
    }
    @Override
    public int getItemCount() {
        // Matches the size of the list given to the constructor; the list itself is kept, so
        // changes made to it elsewhere change the row count.
        return this.items.size();
    }

    /**
     * Every row is created with this holder type, which keeps the cast in onBindViewHolder valid.
     */
    public final class MoreOptionViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public MoreOptionViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

}
