/*
 * Styles a pull-to-refresh view: the first color comes from the theme attribute color_pull_refresh
 * and is followed by three fixed color resources.
 */
package app.files.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;

import com.quarelia.filex.R;
import com.baoyz.widget.PullRefreshLayout;

public final class PullRefreshStyler
{
    public static void applyRefreshStyle(PullRefreshLayout view, Activity activity) {
        Resources.Theme theme = activity.getTheme();
        TypedValue primValue = new TypedValue();
        // With resolveRefs true, references are followed; data holds the color only when the
        // attribute resolves to a color value.
        theme.resolveAttribute(R.attr.color_pull_refresh, primValue, true);
        int primColor = primValue.data;
        view.setRefreshStyle(4);
        view.setColorSchemeColors(primColor,
                activity.getResources().getColor(R.color.color8),
                activity.getResources().getColor(R.color.color3),
                activity.getResources().getColor(R.color.color4));
    }

}
