/*
 * Lists the places a copy or move can go to and reports the one the user picks. A caller puts
 * createArguments's bundle on the sheet, and onViewCreated reads the operation key and the
 * selected ids. It then builds a FileItem for the local root, each extra storage volume, each
 * saved SMB host and each Dropbox and Google Drive account, and hands that list to
 * CopyTargetAdapter. Each destination is described as a JSON object and turned into an item by
 * FileItemFactory. The pick comes back through TargetClickListener as a fragment result under
 * buildRequestKey().
 */
package app.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.CloudStore;
import app.util.SmbHostStore;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dropbox.DropboxAccount;
import app.drive.DriveFileRef;
import app.factory.FileItemFactory;
import app.files.ui.CloudAccount;
import app.model.FileItem;
import errors.ErrorReporter;
import app.util.AppUtils;
import app.util.StorageHelper;

import com.quarelia.filex.R;

import smb.SmbCredentials;

import java.util.ArrayList;

import org.json.JSONObject;

public class CopyTargetsSheet extends com.google.android.material.bottomsheet.BottomSheetDialogFragment
        implements CopyTargetAdapter.CopyTargetsListener {

    /**
     * Bundle keys written by createArguments and read in onViewCreated.
     */
    public static final String OP_KEY = "BFCT_OPKEY";
    public static final String SEL_IDS_KEY = "BFCT_SEL_IDS_KEY";

    /**
     * Set in onAttach; onViewCreated uses it for the volume, SMB and account lookups.
     */
    public Context context;

    public RecyclerView         recycler = null;
    public CopyTargetAdapter    adapter;

    /**
     * The adapter is given this list itself, so items added here are exactly the rows it shows.
     */
    public ArrayList<FileItem>  targets = new ArrayList<>();
    /**
     * Passed on unchanged into the fragment result when a target is tapped.
     */
    public ArrayList<String>    selectedIds = null;
    public String               operationKey;


    /**
     * Callers listen under this key for the result that TargetClickListener posts.
     */
    public static final String buildRequestKey() {
        return AppUtils.buildRequestKey(CopyTargetsSheet.class.getSimpleName());
    }

    /**
     * Builds the Dropbox root "/" for one account. If the client account can't be created, the
     * error is toasted and the item is still built with a null info. If the JSON or factory step
     * throws, null is returned.
     */
    public final FileItem  createDropboxTarget(CloudAccount account)
    {
        JSONObject jobj     = new JSONObject();
        Context    appContext = getActivity().getApplicationContext();
        FileItem   fitem    = null;
        try{

            jobj.put("root_name",account.displayName);
            jobj.put("type","DROPBOX_FOLDER");
            jobj.put("name","DropBox/"+account.displayName);
            jobj.put("id", "/");
            jobj.put("parent_id","/");

            DropboxAccount acc = null;
            // Client identifier made of the app name, a slash and the app's version name.
            String         dbSignature = this.getResources().getString(R.string.app_name)+
                    "/"+
                    AppUtils.getAppVersionName(appContext);
            try {
                acc = androidx.biometric.DropboxClients.createAccount(
                        dbSignature,
                        account.accessToken,
                        account.cloudId,
                        account.refreshToken);


            } catch (Exception ex) {
                Toast.makeText(getActivity(),ex.getLocalizedMessage(),Toast.LENGTH_LONG).show();
            }
            fitem               = FileItemFactory.fromJson(jobj);
            fitem.info          = acc;
            fitem.context  = appContext;
        }catch(Exception ex)
        {
        }
        return fitem;
    }

    /**
     * Like the Dropbox target, but no client is created here. The info holds a DriveFileRef built
     * from the account's cloud id, and any exception yields null.
     */
    public final FileItem  createGoogleDriveTarget(CloudAccount account)
    {
        JSONObject jobj     = new JSONObject();
        Context    appContext = getActivity().getApplicationContext();

        FileItem   fitem    = null;
        try{

            jobj.put("root_name",account.displayName);
            jobj.put("type","GOOGLEDRIVE_FOLDER");
            jobj.put("name","Google Drive/"+account.displayName);
            jobj.put("id", "/");
            jobj.put("parent_id","/");

            fitem               = FileItemFactory.fromJson(jobj);
            fitem.info          = new DriveFileRef(null, account.cloudId);
            fitem.context  = appContext;
        }catch(Exception ex)
        {
        }
        return fitem;
    }


    /**
     * Maps "SDCARD" to "SDCardO", "USB" to "USBO" and any other type to "ODDO", which are the
     * values TargetClickListener matches. The volume path serves as both the id and the parent id,
     * and only the JSON and factory steps fall back to null.
     */
    public final FileItem  createStorageTarget(StorageHelper.VolumeInfo vol)
    {
        JSONObject jobj  = new JSONObject();
        String     name  = vol.label;
        String     type  = vol.type.equals("SDCARD")?"SDCardO":(vol.type.equals("USB")?"USBO":"ODDO");
        FileItem   fitem = null;
        try{
            String path = vol.path;

            jobj.put("name",name);
            jobj.put("root_name",name);
            jobj.put("type",type);
            jobj.put("id", path);
            jobj.put("parent_id",path);

            fitem               = FileItemFactory.fromJson(jobj);
            fitem.context  = getActivity().getApplicationContext();;
        }catch(Exception ex)
        {
        }
        return fitem;
    }

    /**
     * Describes a saved SMB share rooted at "/"; for path "docs" on host "nas" the name is "docs:
     * nas//". The connection key stored as auth id is sent later as the cloud id.
     */
    public final FileItem  createSmbTarget(SmbCredentials hostInfo)
    {
        JSONObject jobj  = new JSONObject();
        FileItem   fitem = null;
        try{

            jobj.put("root_type", "SMB");
            jobj.put("root_name",hostInfo.path);
            jobj.put("type","SKY_SMB_FOLDER2");
            jobj.put("name",hostInfo.path +": "+hostInfo.host +"" + "//");
            jobj.put("id", "/");
            jobj.put("parent_id","/");
            jobj.put("auth_id", hostInfo.connectionKey());

            fitem               = FileItemFactory.fromJson(jobj);
            fitem.context  = getActivity().getApplicationContext();;
        }catch(Exception ex)
        {
        }
        return fitem;
    }

    /**
     * Collects getId2 of each selected item, and an empty selection gives an empty list. The
     * caller still has to pass the bundle to setArguments.
     */
    public final Bundle createArguments(String key,ArrayList<FileItem> selectedItems)
    {
        ArrayList<String> selectedIds = new ArrayList<>();
        for(FileItem fitem : selectedItems)
            selectedIds.add(fitem.getId2());

        Bundle bundle = new Bundle();
        bundle.putString(OP_KEY,key);
        bundle.putStringArrayList(SEL_IDS_KEY,selectedIds);
        return bundle;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.bottom_sheet_filecopy_targets, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // The arguments must come from createArguments, because operationKey is dereferenced below
        // without a null check.
        operationKey  = args.getString(OP_KEY);
        selectedIds   = args.getStringArrayList(SEL_IDS_KEY);

        recycler = (RecyclerView) view.findViewById(R.id.dlgRclFileCopyTargets);
        try
        {
            // Storage
            FileItem localRoot = FileItemFactory.localFolder(getActivity().getApplicationContext(), null);
            targets.add(localRoot);
            ArrayList<StorageHelper.VolumeInfo> volumes = new StorageHelper().getVolumes(context, true);
            for(StorageHelper.VolumeInfo vol : volumes)
            {
                // The main storage volume gets no row of its own; its label renames the local root
                // instead.
                if(vol.type.equals("STORAGE_MAIN")) {
                    localRoot.setName(vol.label);
                    continue;
                }
                FileItem   fItem  = createStorageTarget(vol);
                if(fItem!=null)
                    targets.add(fItem);
            }
            // SMB
            ArrayList<SmbCredentials> hostInfos = SmbHostStore.load(context);
            for(SmbCredentials hostInfo : hostInfos)
            {
                FileItem  fItem = createSmbTarget(hostInfo);
                targets.add(fItem);
            }
            // get all Dropbox accounts
            ArrayList<CloudAccount> accounts = CloudStore.loadAccounts(context, "DROPBOX");
            for(CloudAccount account : accounts)
            {
                FileItem  fItem = createDropboxTarget(account);
                targets.add(fItem);
            }
            // get all Google Drive accounts
            accounts = CloudStore.loadAccounts(context, "GDRIVE");
            for(CloudAccount account : accounts)
            {
                FileItem  fItem = createGoogleDriveTarget(account);
                targets.add(fItem);
            }
        }catch(Exception ex)
        {
            // One try covers every source, so a failure skips the remaining ones, and the rows
            // gathered so far are still shown.
            ErrorReporter.report(ex,context,0);
        }
        // Only the exact key "Move" changes the title; any other key keeps the layout's title.
        if(operationKey.equals("Move")){
            TextView textTitle = (TextView) view.findViewById(R.id.txtBottomSheetFileCopyTargets);
            textTitle.setText(getActivity().getResources().getString(R.string.bottom_copy_title_move));
        }
        adapter = new CopyTargetAdapter(getActivity(),this, targets,operationKey);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recycler.setLayoutManager(llm);
        recycler.setAdapter(adapter);
    }
}
