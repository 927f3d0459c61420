package settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quarelia.filex.R;
import com.quarelia.sqlite.sqlitemasterpro2.SqliteMasterSettings;

/**
 * The "SQLite settings" row of the settings screen: opens the SQLite browser's own settings.
 */
public final class SqliteClickListener implements View.OnClickListener {
    public final Activity activity;

    public SqliteClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SqliteMasterSettings.class));
        // Called right after startActivity, so these animations apply to that transition only.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_1_0);
    }
}
