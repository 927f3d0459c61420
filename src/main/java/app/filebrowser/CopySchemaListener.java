/*
 * Copies the schema text shown in the display's tsSchema TextView to the system clipboard as plain
 * text, then confirms with a long toast.
 */
package app.filebrowser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarelia.filex.R;
import com.quarelia.sqlite.sqlitemasterpro2.DataBaseDisplay;

import java.util.Objects;

public final class CopySchemaListener implements View.OnClickListener {
	public final DataBaseDisplay display;

	public CopySchemaListener(DataBaseDisplay display) {
		this.display = display;
	}

	public void onClick(View v) {
		String schema;
		TextView ts = (TextView) display.findViewById(R.id.tsSchema);
		schema = ts.getText().toString();

		// The display is itself a Context, and it provides both the clipboard service and the
		// toast.
		Context activity = display;
		Objects.requireNonNull(activity);
		if (schema != null) {
			// An empty schema copies nothing and shows no toast, so the clipboard keeps its
			// earlier content.
			if (!schema.isEmpty()) {
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("sqlitemaster", schema);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(activity.getApplicationContext(), "Schema copied to clipboard", Toast.LENGTH_LONG).show();
			}
		}
	}
}
