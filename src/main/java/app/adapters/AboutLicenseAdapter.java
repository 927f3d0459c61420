/*
 * Builds a fixed in-memory list of credit entries and shows each one as a row of three text views
 * in a RecyclerView. The constructor fills licenses once: plain credit entries are added directly,
 * then file-type icon entries are gathered in seven lists, appended onto the first list in order
 * and converted to license entries, and one final entry is added last. RecyclerView calls
 * onCreateViewHolder to inflate a row and onBindViewHolder to fill it from licenses by position.
 * Each bound row gets a click listener that receives this adapter, and the row's position is
 * stored on the row as its tag.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;

import java.util.ArrayList;

/**
 * Extends the raw RecyclerView.Adapter with no holder type argument, so the bind method receives
 * the base ViewHolder type and must cast it to LicenseViewHolder.
 */
public final class AboutLicenseAdapter extends RecyclerView.Adapter {

    public FragmentActivity fragment;

    /**
     * Backing list for the rows: adapter position equals list index, so the order of the add calls
     * in the constructor is exactly the order shown on screen.
     */
    public ArrayList<LicenseEntry> licenses;

    /**
     * Inner (non-static) class, so each instance keeps a reference to the adapter that created it.
     * On binding, title goes to the name view, details to the details view and url to the link
     * view.
     */
    public final class LicenseEntry {
        public String title;
        public String details;
        public String url;

        public LicenseEntry(String title, String details, String url) {
            this.title = title;
            this.details = details;
            this.url = url;
        }
    }


    /**
     * The list must be created before any add call below, since every entry is appended to it in
     * this constructor.
     */
    public AboutLicenseAdapter(FragmentActivity fragment){
        licenses = new ArrayList<LicenseEntry>();
        this.fragment= fragment;
        // The plain credit entries occupy the first 27 positions, 0 to 26, in the order written
        // here.
        licenses.add(new LicenseEntry("Some icons" , "Universal Multimedia Licensing" , "https://icons8.com/"));

        licenses.add(new LicenseEntry("Save as" , "Save as icons created by vectaicon - Flaticon" , "https://www.flaticon.com/free-icons/save-as"));
        licenses.add(new LicenseEntry("Text Me One font" , "Open Font License" , "https://scripts.sil.org/cms/scripts/page.php?site_id=nrsi&id=OFL"));
        licenses.add(new LicenseEntry("Rounded square" , "Four icons created by Chris Morgan - Flaticon" , "https://www.flaticon.com/free-icons/four"));
        licenses.add(new LicenseEntry("Search icon" , "Search icons created by pixelpat - Flaticon" , "https://www.flaticon.com/free-icons/search"));
        licenses.add(new LicenseEntry("Video icon" , "Video icons created by Sam Rivers - Flaticon" , "https://www.flaticon.com/authors/sam-rivers"));
        licenses.add(new LicenseEntry("Trash icon" , "Delete icons created by lumo - Flaticon" , "https://www.flaticon.com/free-icons/delete"));
        licenses.add(new LicenseEntry("Video Mark icon" , "Icons made by Good Ware - Flaticon" , "https://www.flaticon.com/authors/good-ware"));
        licenses.add(new LicenseEntry("Play icon" , "Icons made by Freepik - Flaticon" , "https://www.flaticon.com/authors/freepik"));
        licenses.add(new LicenseEntry("Preview icon" , "Icons made by Pixel perfect - Flaticon" , "https://www.flaticon.com/authors/pixel-perfect"));
        licenses.add(new LicenseEntry("Film icon" , "Icons made by Freepik - Flaticon" , "https://www.flaticon.com/authors/freepik"));
        licenses.add(new LicenseEntry("File icon" , "File icons created by Freepik - Flaticon" , "https://www.flaticon.com/free-icons/file"));
        licenses.add(new LicenseEntry("Rewind icon" , "Rewind icons created by Roundicons - Flaticon" , "https://www.flaticon.com/free-icons/rewind"));
        licenses.add(new LicenseEntry("rewind Play icon" , "Rewind icons created by Slidicon - Flaticon" , "https://www.flaticon.com/free-icons/rewind"));
        licenses.add(new LicenseEntry("Back Arrow icon" , "Arrow icons created by Robin Hale - Flaticon" , "https://www.flaticon.com/free-icons/arrow"));
        licenses.add(new LicenseEntry("Back icon" , "Back icons created by Fuzzee - Flaticon" , "https://www.flaticon.com/free-icons/back"));
        licenses.add(new LicenseEntry("Thumbs up icon" , "Clean icons created by Smashicons - Flaticon" , "https://www.flaticon.com/free-icons/clean"));
        licenses.add(new LicenseEntry("Click icon" , "Click icons created by Jamiesketch - Flaticon" , "https://www.flaticon.com/free-icons/click"));
        licenses.add(new LicenseEntry("Switch icon" , "Switch icons created by Freepik - Flaticon" , "https://www.flaticon.com/free-icons/switch"));
        licenses.add(new LicenseEntry("Empty Folder icon" , "Empty icons created by smashingstocks - Flaticon" , "https://www.flaticon.com/free-icons/empty"));
        licenses.add(new LicenseEntry("Phone Icon" , "Phone icons created by Dana - Flaticon" , "https://www.flaticon.com/free-icons/phone"));
        licenses.add(new LicenseEntry("SDCARD Icon" , "Sd icons created by Pixelmeetup - Flaticon" , "https://www.flaticon.com/free-icons/sd"));
        licenses.add(new LicenseEntry("Folder Icon" , "Folder icons created by Freepik - Flaticon" , "https://www.flaticon.com/free-icons/folder"));
        licenses.add(new LicenseEntry("Folder Line Icon" , "Folder icons created by inkubators - Flaticon" , "https://www.flaticon.com/free-icons/folder"));
        licenses.add(new LicenseEntry("Database Icon" , "Database icons created by Freepik - Flaticon" , "https://www.flaticon.com/free-icons/database"));
        licenses.add(new LicenseEntry("sftp Icon" , "Sftp icons created by Those Icons - Flaticonn" , "https://www.flaticon.com/free-icons/sftp"));
        licenses.add(new LicenseEntry("Folder empty icon" , "Folder icons created by Smashicons - Flaticon" , "https://www.flaticon.com/free-icons/folder"));

        // FileIconEntry takes extension, iconUrl, link in that order; in these calls the second
        // argument is a page for one specific icon and the third a broader category page.
        ArrayList<FileIconEntry> fileIconEntries1 = new ArrayList<>();
        fileIconEntries1.add(new FileIconEntry("php" , "https://www.flaticon.com/free-icon/php_2306049", "https://www.flaticon.com/free-icons/php"));
        fileIconEntries1.add(new FileIconEntry("gif" , "https://www.flaticon.com/free-icon/gif_2305974", "https://www.flaticon.com/free-icons/gif"));
        fileIconEntries1.add(new FileIconEntry("mp3" , "https://www.flaticon.com/free-icon/mp3_2306021", "https://www.flaticon.com/free-icons/file-extension"));
        fileIconEntries1.add(new FileIconEntry("js" , "https://www.flaticon.com/free-icon/js-format_2305997", "https://www.flaticon.com/free-icons/javascript"));
        fileIconEntries1.add(new FileIconEntry("sql" , "https://www.flaticon.com/free-icon/sql_2306083", "https://www.flaticon.com/free-icons/database"));
        fileIconEntries1.add(new FileIconEntry("jpeg" , "https://www.flaticon.com/free-icon/log-format_2306000", "https://www.flaticon.com/free-icons/log"));

        ArrayList<FileIconEntry> fileIconEntries2 = new ArrayList<>();
        fileIconEntries2.add(new FileIconEntry("html" , "https://www.flaticon.com/free-icon/html_2305978", "https://www.flaticon.com/free-icons/html"));
        fileIconEntries2.add(new FileIconEntry("css" , "https://www.flaticon.com/free-icon/css_2305936", "https://www.flaticon.com/free-icons/programming"));
        fileIconEntries2.add(new FileIconEntry("exe" , "https://www.flaticon.com/free-icon/exe_2305967", "https://www.flaticon.com/free-icons/file-extension"));
        fileIconEntries2.add(new FileIconEntry("mp4" , "https://www.flaticon.com/free-icon/mp4_2306026", "https://www.flaticon.com/free-icons/digital"));
        fileIconEntries2.add(new FileIconEntry("jpg" , "https://www.flaticon.com/free-icon/jpg_2305995", "https://www.flaticon.com/free-icons/file-extension"));
        fileIconEntries2.add(new FileIconEntry("csv" , "https://www.flaticon.com/free-icon/csv_2305939", "https://www.flaticon.com/free-icons/csv"));
        fileIconEntries2.add(new FileIconEntry("xls" , "https://www.flaticon.com/free-icon/xls_2306103", "https://www.flaticon.com/free-icons/microsoft-excel"));

        ArrayList<FileIconEntry> fileIconEntries3 = new ArrayList<>();
        fileIconEntries3.add(new FileIconEntry("wav" , "https://www.flaticon.com/free-icon/wav-format_2306100", "https://www.flaticon.com/free-icons/wav-format"));
        fileIconEntries3.add(new FileIconEntry("xml" , "https://www.flaticon.com/free-icon/xml_2306109", "https://www.flaticon.com/free-icons/xml"));
        fileIconEntries3.add(new FileIconEntry("ppt" , "https://www.flaticon.com/free-icon/ppt_2306062", "https://www.flaticon.com/free-icons/powerpoint"));
        fileIconEntries3.add(new FileIconEntry("txt" , "https://www.flaticon.com/free-icon/txt_2306095", "https://www.flaticon.com/free-icons/file-extension"));
        fileIconEntries3.add(new FileIconEntry("zip" , "https://www.flaticon.com/free-icon/zip_2306112", "https://www.flaticon.com/free-icons/compressed"));
        fileIconEntries3.add(new FileIconEntry("asp" , "https://www.flaticon.com/free-icon/asp_2305923", "https://www.flaticon.com/free-icons/asp"));
        fileIconEntries3.add(new FileIconEntry("eps" , "https://www.flaticon.com/free-icon/eps_2305964", "https://www.flaticon.com/free-icons/eps"));

        ArrayList<FileIconEntry> fileIconEntries4 = new ArrayList<>();
        fileIconEntries4.add(new FileIconEntry("xlsx" , "https://www.flaticon.com/free-icon/xlsx_2306106", "https://www.flaticon.com/free-icons/microsoft-excel"));
        fileIconEntries4.add(new FileIconEntry("png" , "https://www.flaticon.com/free-icon/png_2306053", "https://www.flaticon.com/free-icons/file-extension"));
        fileIconEntries4.add(new FileIconEntry("docx" , "https://www.flaticon.com/free-icon/docx_2305952", "https://www.flaticon.com/free-icons/file-extension"));
        fileIconEntries4.add(new FileIconEntry("app" , "https://www.flaticon.com/free-icon/app_2305920", "https://www.flaticon.com/free-icons/app"));
        fileIconEntries4.add(new FileIconEntry("pdf" , "https://www.flaticon.com/free-icon/pdf_2306031", "https://www.flaticon.com/free-icons/file-extension"));

        ArrayList<FileIconEntry> fileIconEntries5 = new ArrayList<>();
        fileIconEntries5.add(new FileIconEntry("doc" , "https://www.flaticon.com/free-icon/doc_2305949", "https://www.flaticon.com/free-icons/doc"));
        fileIconEntries5.add(new FileIconEntry("bat" , "https://www.flaticon.com/free-icon/bat_2305926", "https://www.flaticon.com/free-icons/bat"));
        fileIconEntries5.add(new FileIconEntry("rar" , "https://www.flaticon.com/free-icon/rar_2306078", "https://www.flaticon.com/free-icons/file-extension"));
        fileIconEntries5.add(new FileIconEntry("ttf" , "https://www.flaticon.com/free-icon/ttf_2306093", "https://www.flaticon.com/free-icons/ttf"));
        fileIconEntries5.add(new FileIconEntry("obj" , "https://www.flaticon.com/free-icon/obj_2306035", "https://www.flaticon.com/free-icons/object"));
        fileIconEntries5.add(new FileIconEntry("jar" , "https://www.flaticon.com/free-icon/jar_2305986", "https://www.flaticon.com/free-icons/files-and-folders"));

        ArrayList<FileIconEntry> fileIconEntries6 = new ArrayList<>();
        fileIconEntries6.add(new FileIconEntry("iso" , "https://www.flaticon.com/free-icon/iso_2305984", "https://www.flaticon.com/free-icons/iso"));
        fileIconEntries6.add(new FileIconEntry("dll" , "https://www.flaticon.com/free-icon/dll_2305946", "https://www.flaticon.com/free-icons/file-extension"));
        fileIconEntries6.add(new FileIconEntry("dat" , "https://www.flaticon.com/free-icon/dat-format_2305943", "https://www.flaticon.com/free-icons/dat-format"));
        fileIconEntries6.add(new FileIconEntry("svg" , "https://www.flaticon.com/free-icon/svg_2306090", "https://www.flaticon.com/free-icons/file-extension"));
        fileIconEntries6.add(new FileIconEntry("c++" , "https://www.flaticon.com/free-icon/c_2305929", "https://www.flaticon.com/free-icons/digital"));
        fileIconEntries6.add(new FileIconEntry("3ds" , "https://www.flaticon.com/free-icon/3ds_2305915", "https://www.flaticon.com/free-icons/auto-cad"));
        fileIconEntries6.add(new FileIconEntry("c#" , "https://www.flaticon.com/free-icon/c-sharp_2305932", "https://www.flaticon.com/free-icons/c-sharp"));

        ArrayList<FileIconEntry> fileIconEntries7 = new ArrayList<>();
        fileIconEntries7.add(new FileIconEntry("psd" , "https://www.flaticon.com/free-icon/psd_2306068", "https://www.flaticon.com/free-icons/psd"));
        fileIconEntries7.add(new FileIconEntry("eml" , "https://www.flaticon.com/free-icon/eml_2305961", "https://www.flaticon.com/free-icons/eml"));
        fileIconEntries7.add(new FileIconEntry("mov" , "https://www.flaticon.com/free-icon/mov_2306014", "https://www.flaticon.com/free-icons/mov"));
        fileIconEntries7.add(new FileIconEntry("ai" , "https://www.flaticon.com/free-icon/ai-format_2305917", "https://www.flaticon.com/free-icons/file-extension"));
        fileIconEntries7.add(new FileIconEntry("flv" , "https://www.flaticon.com/free-icon/flv_2305971", "https://www.flaticon.com/free-icons/flv"));
        fileIconEntries7.add(new FileIconEntry("mdb" , "https://www.flaticon.com/free-icon/mdb_2306010", "https://www.flaticon.com/free-icons/mdb"));
        fileIconEntries7.add(new FileIconEntry("otf", "https://www.flaticon.com/free-icon/otf_2306044", "https://www.flaticon.com/free-icons/otf"));

        // addAll appends in call order, so the combined order is list 1 through list 7, and the
        // first list is reused as the combined list: 6 + 7 + 7 + 5 + 6 + 7 + 7 = 45 entries.
        fileIconEntries1.addAll(fileIconEntries2);
        fileIconEntries1.addAll(fileIconEntries3);
        fileIconEntries1.addAll(fileIconEntries4);
        fileIconEntries1.addAll(fileIconEntries5);
        fileIconEntries1.addAll(fileIconEntries6);
        fileIconEntries1.addAll(fileIconEntries7);

        // The category link is shown as details, the icon page as the link
        for(FileIconEntry entry : fileIconEntries1) {
            // The extension string becomes the row title, so the first of these rows shows "php"
            // as its name, at position 27 right after the 27 plain entries.
            licenses.add(new LicenseEntry(entry.extension  ,entry.link,  entry.iconUrl));
        }

        // Added after the loop, so it is the last row: 27 plain entries plus 45 icon entries puts
        // it at position 72, for 73 rows in all.
        licenses.add(new LicenseEntry("Text Icon" , "Text icons created by iconixar - Flaticon" , "https://www.flaticon.com/free-icons/text"));
    }

    /**
     * The cast holds because onCreateViewHolder here returns a LicenseViewHolder for every
     * viewType; a holder of another type would raise ClassCastException. The three views are
     * looked up with findViewById on each bind rather than cached in the holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LicenseViewHolder viewHolder=(LicenseViewHolder) holder;
        // RecyclerView passes positions from 0 to getItemCount() - 1, so get stays in range as
        // long as licenses is not shortened between the count and the bind.
        LicenseEntry entry = licenses.get(position);
        ((TextView) viewHolder.itemView.findViewById(R.id.txtAboutMeLicenseName)).setText(entry.title);
        ((TextView) viewHolder.itemView.findViewById(R.id.txtAboutMeLicenseDetails)).setText(entry.details);
        ((TextView) viewHolder.itemView.findViewById(R.id.txtAboutMeLicenseLink)).setText(entry.url);

        LinearLayout lLayout = viewHolder.itemView.findViewById(R.id.llAboutMeLicens);
        // Rows are recycled, so the tag must be reset on every bind; otherwise a reused row would
        // still carry the position of the entry it showed before. The position is boxed as an
        // Integer so a reader of the tag can cast it back.
        lLayout.setTag(Integer.valueOf(position));
        // A new listener is created on every bind and is handed the whole adapter, not the entry;
        // the row's entry is identified only through the tag set just above.
        lLayout.setOnClickListener(new LicenseLinkClickListener(this));
    }

    /**
     * Every viewType gets the same row layout, which keeps the cast in onBindViewHolder valid.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing false with the parent lets the parent supply layout parameters while
        // RecyclerView attaches the row itself; attaching here would give the view a parent before
        // RecyclerView adds it.
        View itemView = inflater.inflate(R.layout.row_about_me_license, parent, false);
        LicenseViewHolder viewHolder=new LicenseViewHolder(itemView);
        return viewHolder;

    }

    /**
     * Equals the size of licenses, 73 with the entries the constructor adds.
     */
    @Override
    public int getItemCount() {
        return licenses.size();
    }

    /**
     * The id is just the position, so it is not tied to an entry: an entry moved to another index
     * would report a different id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Its public itemView field holds the same view passed to the base constructor, so it and the
     * inherited itemView refer to one object.
     */
    public final class LicenseViewHolder extends RecyclerView.ViewHolder {

        public View itemView;

        public LicenseViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
        }

    }

    /**
     * Used only in the constructor as a staging type before each value is copied into a
     * LicenseEntry; iconUrl ends up in url and link ends up in details.
     */
    public final class FileIconEntry {
        public String extension;
        public String iconUrl;
        public String link;

        public FileIconEntry(String extension, String iconUrl, String link) {
            this.extension = extension;
            this.iconUrl = iconUrl;
            this.link = link;
        }


    }
}
