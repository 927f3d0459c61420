/*
 * Dismisses the tapped dialog for any button id; stateless, so one instance can serve many
 * dialogs.
 */
package app.filebrowser;

import android.content.DialogInterface;

public final class DialogCloseListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int id) 
    {
         dialog.dismiss();
         return;
    }
}
