/*
 * Handles a tap on a cloud-type cell. It looks up the entry by its position tag, returns the
 * entry's type to the hosting dialog's parent as a fragment result under "typeKey", then dismisses
 * the dialog.
 */
package app.adapters;

import android.os.Bundle;
import android.view.View;

import app.files.ui.CloudAccount;
import app.util.AppUtils;

public final class CloudTypeClickListener implements View.OnClickListener
{
    public final CloudGridAdapter adapter;

    public CloudTypeClickListener(CloudGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        int nodeIndex = (int) v.getTag();
        CloudAccount account = adapter.cloudTypes.get(nodeIndex);

        // The listener is always the cloud nodes dialog; report the chosen type back to its parent
        CloudNodesDialogFragment dialog = (CloudNodesDialogFragment) adapter.listener;
        Bundle result = new Bundle();
        result.putString("typeKey", account.type);

        // getParentFragmentManager throws once the fragment is detached, so the result is posted
        // only while the fragment is added. Dismissal happens either way.
        if (dialog.isAdded()) {
            dialog.getParentFragmentManager().setFragmentResult(AppUtils.buildRequestKey(CloudNodesDialogFragment.class.getSimpleName()), result);
        }

        dialog.dismiss();
    }
}
