/*
 * A Robolectric test that saves three accounts through CloudStore. The third has the same type and
 * id as the first but new tokens. The accounts are then read back by type, by an empty type for
 * all of them, and by id.
 */
package androidx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.files.ui.CloudAccount;

/** Linked cloud accounts: re-linking replaces, each list shows its own type, a lookup finds by id. */
@RunWith(RobolectricTestRunner.class)
public class CloudStoreTest {

    @Test
    public void linkedAccountsAreKeptPerTypeAndRelinkingReplaces() {
        Context context = RuntimeEnvironment.getApplication();
        CloudAccount dropbox = new CloudAccount("DROPBOX", "Anna's Dropbox", "dbid:AAA", 7, "tok1", "anna@example.org");
        dropbox.refreshToken = "refresh1";
        // The first account carries both tokens, so the re-link below can show that both are
        // replaced.
        CloudStore.saveAccount(dropbox, context);
        CloudStore.saveAccount(new CloudAccount("GDRIVE", "Anna's Drive", "drive-1", 8, "", "anna@example.org"), context);
        CloudAccount relinked = new CloudAccount("DROPBOX", "Anna's Dropbox", "dbid:AAA", 7, "tok2", "anna@example.org");
        relinked.refreshToken = "refresh2";
        CloudStore.saveAccount(relinked, context);

        // Only one account of that type is left, so saving with an existing type and id replaces
        // the record. The asserts check the new tokens and the unchanged name and icon value.
        ArrayList<CloudAccount> dropboxes = CloudStore.loadAccounts(context, "DROPBOX");
        assertEquals(1, dropboxes.size());
        assertEquals("tok2", dropboxes.get(0).accessToken);
        assertEquals("refresh2", dropboxes.get(0).refreshToken);
        assertEquals("Anna's Dropbox", dropboxes.get(0).displayName);
        assertEquals(7, dropboxes.get(0).iconRes);
        assertEquals(1, CloudStore.loadAccounts(context, "GDRIVE").size());
        // An empty type returns accounts of every type. That makes two, because the replaced
        // account no longer counts.
        assertEquals(2, CloudStore.loadAccounts(context, "").size());
        assertEquals("GDRIVE", CloudStore.findAccount(context, "drive-1").type);
        // An id that was never saved gives null, not an exception.
        assertNull(CloudStore.findAccount(context, "dbid:BBB"));
    }
}
