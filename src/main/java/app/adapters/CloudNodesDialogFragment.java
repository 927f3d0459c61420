/*
 * Shows a centered dialog with no title and two lists: a three-column grid of cloud types that can
 * be added, and below it the accounts already stored. CloudGridAdapter feeds the grid, and its
 * click listener sends the picked type to this fragment's parent and dismisses the dialog. The
 * account list is a LeftDrawerAdapter that loads stored Google Drive, Dropbox and SMB entries
 * itself. The fragment passes itself as the listener of both adapters, and their click listeners
 * cast it back to this class.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

import java.util.ArrayList;

import app.files.ui.CloudAccount;

public class CloudNodesDialogFragment extends DialogFragment implements LeftDrawerAdapter.DrawerNodeListener, CloudGridAdapter.CloudGridListener
{
    /**
     * Set in onAttach, so it is available in onViewCreated, where both adapters receive it.
     */
    public Context context;

    public RecyclerView cloudGrid = null;
    public RecyclerView accountsList = null;

    public CloudGridAdapter cloudAdapter = null;

    public CloudNodesDialogFragment() {
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        
        this.context = context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1 is DialogFragment.STYLE_NO_TITLE, and theme 0 leaves the choice of theme to
        // DialogFragment.
        this.setStyle(1, 0);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // No dialog exists when the fragment is shown embedded, so the window animation is applied
        // only when there is one.
        if (this.getDialog() == null) {
            return;
        }
        this.getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.dialog_cloud_nodes, container);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Colour 0 is fully transparent, so only the layout's own background shows.
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.getDialog().getWindow().setGravity(android.view.Gravity.CENTER);
        // The window sizes to its content.
        this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cloudGrid = view.findViewById(R.id.rcl_cloud_nodes);

        ArrayList<CloudAccount> cloudTypes = new ArrayList<>();

        Context ctx = this.context;

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService("layout_inflater");

        // CloudTypeClickListener returns this type string to the parent, and CloudGridAdapter also
        // uses "SMB" to choose the tinted tile.
        cloudTypes.add(new CloudAccount("DROPBOX", "Dropbox", "", R.drawable.dropbox_36dp, "", ""));
        cloudTypes.add(new CloudAccount("SMB", "PC Shared", "", R.drawable.ic_folder_network_tile, "", ""));

        cloudAdapter = new CloudGridAdapter(context, this, cloudTypes);
        cloudGrid.setLayoutManager(new GridLayoutManager(context, 3));
        cloudGrid.setAdapter(cloudAdapter);

        View cancelBtn = view.findViewById(R.id.txt_clod_node_selection_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                CloudNodesDialogFragment.this.dismiss();
            }
        });

        accountsList = view.findViewById(R.id.rcl_current_accounts);
        LeftDrawerAdapter accountAdapter = new LeftDrawerAdapter(context, this);
        // When no stored accounts load, the list and its title are both hidden, leaving only the
        // type grid.
        if (accountAdapter.drawerItems.size() == 0) {
            accountsList.setVisibility(View.GONE);
            View txtAccountsTitle = view.findViewById(R.id.txt_cloud_node_connections);
            txtAccountsTitle.setVisibility(View.GONE);
        } else {
            accountsList.setLayoutManager(new LinearLayoutManager(context));
            accountsList.setAdapter(accountAdapter);
        }
    }
}
