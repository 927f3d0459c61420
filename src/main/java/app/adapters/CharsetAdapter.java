/*
 * Fills a RecyclerView with every charset that Charset.availableCharsets reports, placing the
 * platform default first, and binds each row to the charset name and its aliases. Each row's click
 * target stores its position as a tag. CharsetClickListener reads that tag to find the chosen item
 * in items and return it through the listener. The list is built once in the constructor and not
 * changed in this class, so a position means the same charset when the row is bound and when it is
 * clicked.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public final class CharsetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index 0 holds the default charset. The others follow in the order of the sorted map from
     * availableCharsets, which is sorted by canonical name.
     */
    public ArrayList<CharsetItem> items = new ArrayList<>();
    /**
     * May be null, in which case CharsetClickListener ignores taps.
     */
    public CharsetSelectListener listener;

    // Implemented by the charset selection dialog that receives the chosen charset.
    public interface CharsetSelectListener {
    }

    public CharsetAdapter(CharsetSelectListener listener) {

        this.listener = listener;

        Map<String, Charset> map = Charset.availableCharsets();

        Charset defaultCharset = Charset.defaultCharset();
        items.add(new CharsetItem(defaultCharset.name(), defaultCharset));

        String defaultName = defaultCharset.name();
        // The default charset is skipped here so that it appears only once, at the top. For
        // example, when the default is UTF-8, the map's UTF-8 entry is left out of this loop.
        for (String key : map.keySet()) {
            if (key.equals(defaultName))
                continue;
            Charset charset = map.get(key);
            items.add(new CharsetItem(key, charset));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notepad_charsets_row, parent, false);

        return new CharsetViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        CharsetViewHolder vh = (CharsetViewHolder) holder;

        CharsetItem item = this.items.get(position);

        TextView txtCharsetName = vh.itemView.findViewById(R.id.txtNotepadCharsetName);
        txtCharsetName.setText(item.name);

        TextView txtCharsetDetails = vh.itemView.findViewById(R.id.txtNotepadCharsetDetails);

        // Joins the aliases with "; ". For example, aliases a and b produce "a; b". An empty alias
        // set leaves the details text as just the "Aliases: " prefix.
        String aliases = "";
        Set<String> strAliases = item.charset.aliases();
        for (String strAlias : strAliases) {
            aliases += (aliases.equals("") ? "" : "; ") + strAlias;
        }

        txtCharsetDetails.setText("Aliases: " + aliases);

        LinearLayout linMain = vh.itemView.findViewById(R.id.llNotepadCharSetItem);
        // The tag and listener are set again on every bind, so a recycled row always reports the
        // position it currently shows.
        linMain.setTag(position);
        linMain.setOnClickListener(new CharsetClickListener(this));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }


    public final class CharsetViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public CharsetViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    public final class CharsetItem {
        public String name;
        public Charset charset;
        public CharsetItem(String name, Charset charset) {
            this.name = name;
            this.charset = charset;
        }
    }
}
