/*
 * Lets the user pick the app that opens a file's URI and remembers that pick per preference key.
 * Apps are listed by ShareAppsAdapter, and a tapped row or a saved choice found on creation fills
 * the top row and enables its "once" and "always" buttons. Choices are stored through
 * OpenWithStore as strings of the form prefKey=package=class. An "always" entry is tried before a
 * "once" entry, and it is shown only if the adapter lists that package and the class still
 * resolves for the intent. Either button rewrites the stored entry for prefKey, opens the data URI
 * and dismisses the sheet.
 */
package app.bottomsheet;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.OpenWithStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.files.ui.FileIntents;
import app.model.FileItem;

import com.quarelia.filex.R;


import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ShareAppsSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment  implements ShareAppsAdapter.ShareListener {

    /**
     * These public fields are set by the caller before the view is created; nothing here reads
     * fragment arguments. prefKey leads every stored entry, and none of the three parts may
     * contain "=", because entries are split on it.
     */
    public String prefKey;
    public Intent intent;
    public FileItem fileItem;

    public RecyclerView   recycler = null;
    public ShareAppsAdapter adapter;

    /**
     * When fileTarget is non-null and the chosen package is this app's own, the file opens inside
     * the app through FileIntents instead.
     */
    public FileItem     fileTarget = null;
    public String       fileKey    = null;

    public PackageManager       packageManager = null;
    public List<ResolveInfo>    resolveInfos = null;



    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.bottom_sheet_share_file_apps, container, false);
        return root;
    }


    /**
     * Called from AppRowClickListener and tryBindSavedApp. The name view's tag keeps the choice as
     * prefKey=package=class, for example "pdf=org.example.viewer=org.example.viewer.Main", which
     * both buttons parse back. Showing the default-app panel and making both buttons clickable and
     * opaque is what activates them.
     */
    public final void bindAppRow(View v,String appLabel,String packageName,String className)
    {
        TextView  appName    = v.findViewById(R.id.txtBtmTopAppName);
        ImageView appIcon    = v.findViewById(R.id.imgBtmTopFileShareAppIcon);
        appName.setText(appLabel);
        appName.setTag(prefKey+"="+packageName+"="+className);
        appIcon.setImageDrawable(adapter.loadAppIcon(packageName));
        TextView txtOpenOnce = (TextView) v.findViewById(R.id.txtBtmEndOptionOnce);
        txtOpenOnce.setClickable(true);
        txtOpenOnce.setAlpha(1.f);
        TextView txtOpenAlways = (TextView) v.findViewById(R.id.txtBtmEndOptionAlways);
        txtOpenAlways.setClickable(true);
        txtOpenAlways.setAlpha(1.f);
        LinearLayout defLL     = (LinearLayout) v.findViewById(R.id.llBtmEndOptionDefaultApp);
        defLL.setVisibility(View.VISIBLE);

    }


    /**
     * Returns false for entries with fewer than three parts or another key. The label comes from
     * the first adapter app whose package matches, so an unlisted package gives an empty label and
     * no binding. A listed package binds only if a fresh MATCH_ALL query for the intent still
     * returns that package and class.
     */
    public final boolean tryBindSavedApp(String data,View v)
    {
        String[] parts   = data.split("=");
        Context  appContext = getActivity().getApplicationContext();
        if(parts.length < 3 || !parts[0].equals(prefKey))
            return false;
        // label of the listed app with the saved package name
        String appLabel = "";
        List<ResolveInfo> apps = adapter.apps;
        if(apps!=null)
        {
            for(ResolveInfo app : apps)
            {
                if(app.activityInfo.packageName.equals(parts[1]))
                {
                    appLabel = adapter.getAppLabel(app);
                    break;
                }
            }
        }
        if(!appLabel.equals(""))
        {
            List<ResolveInfo> resolveInfos = appContext.getApplicationContext().getPackageManager().queryIntentActivities(this.intent, PackageManager.MATCH_ALL);
            for(ResolveInfo resInfo : resolveInfos)
            {
                if(resInfo.activityInfo.packageName.equals(parts[1]) && resInfo.activityInfo.name.equals(parts[2]))
                {
                    bindAppRow(v,appLabel,parts[1],parts[2]);
                    return true;
                }
            }
        }
        return false;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        recycler = (RecyclerView) view.findViewById(R.id.rcl_share_choose_app);
        // The sheet is the adapter's listener and the root view is its anchor, so
        // AppRowClickListener fills this same top row.
        adapter  = new ShareAppsAdapter(getActivity(),ShareAppsSheet.this,packageManager,this.resolveInfos,view);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        recycler.setLayoutManager(llm);
        recycler.setAdapter(adapter);
        // ------------------------------------------------
        // check whether there are saved apps (ALWAYS first, then ONCE)
        // ------------------------------------------------
        TextView nameBtmApp          = (TextView) view.findViewById(R.id.txtBtmTopAppName);
        TextView txtOpenAlways       = (TextView) view.findViewById(R.id.txtBtmEndOptionAlways);

        Context appContext = getActivity().getApplicationContext();


        Set<String> alwaysApps = null;
        // A read failure leaves the set null and counts as no saved entry.
        try {
            alwaysApps = OpenWithStore.getAlwaysApps(appContext);
        }catch(Exception ex)
        {

        }
        boolean    isDone      = false;
        // Set order decides which matching entry wins, and the first entry that binds stops the
        // search.
        if(alwaysApps!=null) {
            Iterator it = alwaysApps.iterator();
            while (it.hasNext()) {
                String data = (String) it.next();
                isDone = tryBindSavedApp(data, view);
                if (isDone)
                    break;
            }
        }
        // "Once" entries are tried only when no "always" entry bound.
        if(!isDone)
        {
            Set<String> onceApps = null;
            try {
                onceApps = OpenWithStore.getOnceApps(appContext);
            }catch(Exception ex)
            {

            }
            if(onceApps!=null) {
                Iterator it = onceApps.iterator();
                while (it.hasNext()) {
                    String data = (String) it.next();
                    if(tryBindSavedApp(data, view))
                        break;
                }
            }
        }
        // ------------------------------------------------
        // SEND TO BUTTON listener (ONCE)
        // ------------------------------------------------
        TextView btnOnce = (TextView) view.findViewById(R.id.txtBtmEndOptionOnce);
        btnOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appLabel    = nameBtmApp.getText().toString();
                // An empty label means no app has been chosen yet.
                if(appLabel.equals(""))
                    return;
                String dataPos  = nameBtmApp.getTag().toString();
                if(dataPos.equals(""))
                    return;
                String[] parts     = dataPos.split("=");
                if(parts.length < 3)
                    return;
                // A tag written under another key is ignored, so nothing is saved or opened.
                if(!parts[0].equals(prefKey))
                    return;
                // replace the ONCE entry of this key
                Context  appContext = getActivity().getApplicationContext();
                String packageName = parts[1];
                String className = parts[2];
                // Failures while reading or saving are swallowed, and the file is still opened
                // below.
                try {
                    Set<String> onceApps = OpenWithStore.getOnceApps(appContext);
                    if(onceApps!=null) {
                        Iterator it = onceApps.iterator();
                        while (it.hasNext()) {
                            String data  = (String) it.next();
                            String parts2[] = data.split("=");
                            if(parts2[0].equals(prefKey))
                            {
                                // Only the first entry with this key is removed. Breaking right
                                // after the remove keeps the iterator from advancing over the
                                // changed set.
                                onceApps.remove(data);
                                break;
                            }
                        }
                    }else
                        onceApps = new HashSet<>();
                    onceApps.add(prefKey+"="+packageName+"="+className);
                    OpenWithStore.saveOnceApps(appContext, onceApps);
                }catch(Exception ex)
                {

                }
                // The app's own package plus a file target opens the file inside this app;
                // otherwise the URI goes to the chosen package and class.
                if(parts[1].equals(ShareAppsSheet.this.getActivity().getApplicationContext().getPackageName())  && fileTarget!=null)
                    FileIntents.openItemWithUri(getActivity(),fileItem,fileTarget,fileKey,intent.getData());
                else
                    OpenWithStore.openWithApp(prefKey,ShareAppsSheet.this.getActivity(),intent.getData(),parts[1], parts[2]);
                ShareAppsSheet.this.dismiss();
            }
        });
        // ------------------------------------------------
        // SEND TO BUTTON listener (ALWAYS)
        // ------------------------------------------------
        txtOpenAlways.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appLabel    = nameBtmApp.getText().toString();
                if(appLabel.equals(""))
                    return;
                String dataPos  = nameBtmApp.getTag().toString();
                String[] parts     = dataPos.split("=");
                if(parts.length < 3)
                    return;
                if(!parts[0].equals(prefKey))
                    return;
                // delete from ONCE
                Context appContext = getActivity().getApplicationContext();
                String packageName = parts[1];
                String className = parts[2];
                // Drops this key's once entry so that only the always entry remains for it. The
                // once set is saved back only when one was stored.
                try {
                    Set<String> onceApps = OpenWithStore.getOnceApps(appContext);
                    if(onceApps!=null) {
                        Iterator it = onceApps.iterator();
                        while (it.hasNext()) {
                            String data  = (String) it.next();
                            String parts2[] = data.split("=");
                            if(parts2[0].equals(prefKey))
                            {
                                onceApps.remove(data);
                                break;
                            }
                        }
                        OpenWithStore.saveOnceApps(appContext, onceApps);
                    }
                }catch(Exception ex)
                {

                }
                // replace the ALWAYS entry of this key
                try {
                    // Replaces the always entry for this key the same way the once button does,
                    // creating the set if none is stored.
                    Set<String> alwaysApps = OpenWithStore.getAlwaysApps(appContext);
                    if(alwaysApps!=null) {
                        Iterator it = alwaysApps.iterator();
                        while (it.hasNext()) {
                            String data  = (String) it.next();
                            String parts2[] = data.split("=");
                            if(parts2[0].equals(prefKey))
                            {
                                alwaysApps.remove(data);
                                break;
                            }
                        }
                    }else
                        alwaysApps = new HashSet<>();
                    alwaysApps.add(prefKey+"="+packageName+"="+className);
                    OpenWithStore.saveAlwaysApps(appContext, alwaysApps);
                }catch(Exception ex)
                {

                }
                if(parts[1].equals(ShareAppsSheet.this.getActivity().getApplicationContext().getPackageName())  && fileTarget!=null)
                    FileIntents.openItemWithUri(getActivity(),fileItem,fileTarget,fileKey,intent.getData());
                else
                    OpenWithStore.openWithApp(prefKey,ShareAppsSheet.this.getActivity(),intent.getData(),parts[1], parts[2]);
                ShareAppsSheet.this.dismiss();
            }
        });
    }
}
