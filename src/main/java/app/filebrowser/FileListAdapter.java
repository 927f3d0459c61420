/*
 * Builds, once in its constructor, the entries of one directory and binds them to RecyclerView
 * rows. When the path cannot be accessed directly, it parses the output of busybox ls -lnA run
 * through RootUtils. Otherwise it lists the folder with java.io.File and drops hidden entries
 * unless the saved config or an empty data dir enables them. A non-empty query then filters the
 * list, which is sorted directories-first and reduced to directories plus SQLite or text-type
 * files. Each kept row gets a consecutive position, which onBindViewHolder stores as view tags and
 * pathAt maps back to a full path for the click listeners.
 */
package app.filebrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quarelia.filex.R;
import com.quarelia.filex.SuperExploperActivity;

import model.FileItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫描并渲染手机目录支持隐藏目录的展示。
 */
public final class FileListAdapter extends RecyclerView.Adapter {

    /**
     * 当前展示的文件列表。
     */
    public ArrayList<FileItem> files = new ArrayList<>();

    /**
     * 宿主活动。
     */
    public Activity activity;

    /**
     * 所属的存储页面。
     */
    public StorageFragment host;

    /**
     * 当前展示的文件目录来源。
     */
    public String currentPath;

    /**
     * The constructor does all the directory scanning and filtering, so a new adapter must be
     * created to show another path or query.
     */
    @SuppressLint("SimpleDateFormat")
    public FileListAdapter(Activity activity, StorageFragment host, String path, String query) {
        this.activity = activity;
        this.host = host;
        currentPath = path;
        List<FileItem> fileItemList = null;
        files.clear();
        // Both branches leave fileItemList non-null on success; the root branch sets it to null on
        // a command error or empty output, and the later steps treat null like an empty list.
        if(!SqliteMasterHelper.canAccessFile(path, this.activity)) {
            // 无法直接访问时，通过 Root 执行 ls 并解析输出。
            Activity context = this.activity;
            fileItemList = new ArrayList<FileItem>();
            // Single quotes in the path are rewritten as '\'' so the whole path stays one
            // single-quoted shell argument, e.g. a'b becomes 'a'\''b'.
            CommandResult result = RootUtils.runRootCommand(new String(RootUtils.busyboxPath + " ls -lnA '" + path.replace("'", "'\\''") + "'"));
            // Any text on the command's error output aborts the listing and is shown in a long
            // toast.
            if(!result.error.equals("")) {
                Toast.makeText(context, "e: " + result.error, Toast.LENGTH_LONG).show();
                fileItemList = null;
            }
            else if(!result.result.equals("")) {
                String[] lines = result.result.split("\n");
                // 第一行是 total 汇总，跳过。
                for(int i = 1; i < lines.length; i++) {
                    // Each line is one entry of the form perms links uid gid size date-fields
                    // name, e.g. "-rw-rw---- 1 1000 1000 4096 Jan 5 12:30 my db.db".
                    String line = lines[i];
                    FileItem row = new FileItem();
                    // Runs of whitespace are collapsed first so columns line up by index; the name
                    // itself is recovered later from the raw line, so spaces inside it survive.
                    String[] columns = line.replaceAll("\\s+", " ").split(" ");
                    row.isDirectory = false;
                    row.isLink = false;
                    // Only the first character of the permission column decides the type: d is a
                    // directory, l is a link, anything else counts as a plain file.
                    if(columns[0].startsWith("d")) {
                        row.isDirectory = true;
                    }
                    else if(columns[0].startsWith("l")) {
                        row.isLink = true;
                    }
                    row.size = 0;
                    boolean valid = false;
                    if(columns.length >= 7) {
                        row.permissions = columns[0];
                        // Directories keep size 0; a size column that is not a number also falls
                        // back to 0 rather than dropping the row.
                        if(!row.isDirectory && columns[4] != null && !columns[4].equals("")) {
                            try {
                                row.size = Long.parseLong(columns[4]);
                            }
                            catch(NumberFormatException e) {
                                row.size = 0;
                            }
                        }
                        // Placeholder kept if the date columns cannot be used; with the example
                        // line the three date fields give "Jan 5 12:30".
                        row.modified = "--- -- --:--";
                        if(columns[5] != null && columns[6] != null && columns[7] != null) {
                            row.modified = columns[5] + " " + columns[6] + " " + columns[7];
                            // 文件名是日期时间列之后的全部内容（可能含空格）。
                            Matcher matcher = Pattern.compile(".*" + columns[5] + "\\s+" + columns[6] + "\\s+" + columns[7] + "\\s").matcher(line);
                            // The greedy pattern ends on the whitespace after the third date
                            // field, so matcher.end() is where the name starts, giving "my db.db"
                            // in the example.
                            if(matcher.find()) {
                                String name = line.substring(matcher.end());
                                boolean nameValid = true;
                                if(row.isLink) {
                                    // 链接名形如 "name -> target"，只接受恰好一个箭头的情况。
                                    Matcher arrowMatcher = Pattern.compile("\\s\\-\\>\\s").matcher(name);
                                    // Counts separate " -> " markers; a name or target that itself
                                    // contains the arrow makes the count above 1, and the row is
                                    // dropped.
                                    int arrows = 0;
                                    while(arrowMatcher.find()) {
                                        arrows++;
                                    }
                                    int arrowIndex = name.indexOf(" -> ", 0);
                                    // arrowIndex must be above 0 so the link name is not empty;
                                    // "lib -> /system/lib" is cut to "lib".
                                    if(arrows != 1 || arrowIndex <= 0) {
                                        nameValid = false;
                                    }
                                    else {
                                        name = name.substring(0, arrowIndex);
                                    }
                                }
                                if(nameValid) {
                                    row.name = name;
                                    // Entries directly under the root are joined without a doubled
                                    // slash; accessibility is checked per entry so rows can show
                                    // whether they can be opened directly.
                                    row.accessible = SqliteMasterHelper.canAccessFile(path.equals("/")
                                            ? "/" + row.name
                                            : path + "/" + row.name, context);
                                    valid = true;
                                }
                            }
                        }
                        else {
                            valid = true;
                        }
                    }
                    if(valid) {
                        fileItemList.add(row);
                    }
                }
            }
            else {
                fileItemList = null;
            }
        }
        else {
            // The confs file sits in the app data dir; when that dir path is empty no config is
            // read and hidden files are shown.
            String exportDir = SqliteMasterHelper.getDataDir(activity);
            String currentConfFile = exportDir + "/confs";
            boolean showHidden = false;
            if(!exportDir.equals("")) {
                PreferenceDefaults defaults = SqliteMasterHelper.loadConfig(currentConfFile);
                // The setting is stored as text, so only the exact string "true" turns hidden
                // files on.
                if(defaults.chkShowHiddenFiles.equals("true")) {
                    showHidden = true;
                }
            }
            else {
                showHidden = true;
            }
            // 可直接访问时用 Java 读取文件夹。
            fileItemList = new ArrayList<FileItem>();
            File directory = new File(path);
            if(directory.isDirectory()) {
                // directory.list() returns null on an I/O error; null and an empty array both
                // leave fileItemList empty.
                String[] contents = directory.list();
                if(contents != null && contents.length != 0) {
                    List<String> files = Arrays.asList(contents);
                    for(int i = 0; i < files.size(); i++) {
                        FileItem row = new FileItem();
                        row.name = files.get(i);
                        Log.v("f: ", row.name);
                        String fullName;
                        if(path.equals("/")) {
                            fullName = new StringBuilder("/").append(row.name).toString();
                        }
                        else {
                            fullName = path + "/" + row.name;
                        }
                        // Local listing never marks links, unlike the ls branch.
                        row.isDirectory = new File(fullName).isDirectory();
                        row.isLink = false;
                        File f = new File(fullName);
                        Date d = new Date(f.lastModified());
                        row.modified = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(d);
                        // 未开启显示隐藏文件时排除隐藏文件。
                        if(showHidden == false) {
                            // Setting row to null marks the entry as excluded; both following
                            // blocks skip it.
                            if(new File(fullName).isHidden()) {
                                row = null;
                            }
                        }
                        if(row != null) {
                            // fileSize returns 0 for directories, so directory rows keep size 0
                            // here.
                            row.size = fileSize(fullName);
                            File file = new File(fullName);
                            // ls -l 权限前缀部分。
                            String perms = "-";
                            // Builds a short ls-style prefix from what this process may do, e.g. a
                            // readable, non-writable, non-executable file gives "-r--" and a fully
                            // usable folder "drwx".
                            if(file.isDirectory()) {
                                perms = "d";
                            }
                            if(file.canRead()) {
                                perms += "r";
                            }
                            else {
                                perms += "-";
                            }
                            if(file.canWrite()) {
                                perms += "w";
                            }
                            else {
                                perms += "-";
                            }
                            if(file.canExecute()) {
                                perms += "x";
                            }
                            else {
                                perms += "-";
                            }
                            row.permissions = perms;
                            row.accessible = SqliteMasterHelper.canAccessFile(fullName, this.activity);
                        }
                        if(row != null) {
                            fileItemList.add(row);
                        }
                    }
                }
            }
        }
        List<FileItem> searchList = new ArrayList<FileItem>();
        // 实现文件夹和文件搜索。
        if(!query.equals("") && fileItemList != null) {
            // Matching runs against the lowercased entry name, keeping only entries that contain
            // query.
            for(int i = 0; i < fileItemList.size(); i++) {
                if(fileItemList.get(i).name.toLowerCase().contains(query)) {
                    searchList.add(fileItemList.get(i));
                }
            }
            fileItemList = searchList;
        }
        this.currentPath = path;
        // When nothing remains, the only possible row is a hint pointing one level further towards
        // external storage, so the user can still navigate there.
        if(fileItemList == null || fileItemList.size() == 0) {
            // 目录为空时，若当前路径是外部存储路径的上级，则显示通往外部存储的下一级目录。
            String sdCardPath = Environment.getExternalStorageDirectory().toString();
            // contains is a substring test, so the hint appears when path occurs anywhere inside
            // the external storage path.
            if(sdCardPath.contains(path)) {
                FileItem row = new FileItem();
                String showText = "";
                if(sdCardPath.contains(path) && sdCardPath.length() > 1) {
                    // Example: storage "/storage/emulated/0" and path "/storage" give s 0 and len
                    // 8, so the remainder "/emulated/0" loses its leading slash and is cut to
                    // "emulated"; for path "/" the result is "storage".
                    int s = sdCardPath.indexOf(path);
                    int len = path.length();
                    showText = sdCardPath.substring(s + len);
                    if(!path.equals("/") && showText.length() > 0) { // 去掉开头的分隔符。
                        showText = showText.substring(1);
                    }
                    if(showText.length() != 0) {
                        int i = showText.indexOf("/");
                        if(i >= 0) {
                            showText = showText.substring(0, i); // 只保留下一级目录名。
                        }
                    }
                }
                row.name = showText;
                row.isDirectory = true;
                row.modified = "----/--/-- --:--";
                row.size = 0;
                row.permissions = "---";
                // Position 0 lets pathAt(0) resolve this single synthetic row to its full path.
                row.position = 0;
                files.add(row);
            }
        }
        else {
            // FileOrderComparator puts directories first and then sorts by case-sensitive
            // String.compareTo, so "Zeta" sorts before "alpha".
            Collections.sort(fileItemList, new FileOrderComparator());
            int position = 0;
            // position counts only kept rows, so positions run 0..n-1 and equal each row's index
            // in files.
            for(int i = 0; i < fileItemList.size(); i++) {
                FileItem item = fileItemList.get(i);
                String name = item.name;
                String fullPath;
                if(path.equals("/")) {
                    fullPath = "/" + name;
                }
                else {
                    fullPath = path + "/" + name;
                }
                boolean allow = false;
                // 非目录只保留 SQLite 数据库或文本类文件。
                if(!item.isDirectory) {
                    // Files under 512 bytes are never tested as databases; inaccessible files get
                    // the 50 KB default from fileSize and so always reach the database test.
                    if(fileSize(fullPath) >= 512) {
                        // Creates the shared DatabaseManager in SuperExploperActivity on first
                        // need.
                        if(SuperExploperActivity.pendingSession == null) {
                            SuperExploperActivity.pendingSession = new DatabaseManager(this.activity.getApplicationContext());
                        }
                        // Directly readable files are checked in place; others are handed to
                        // RootUtils.copySqliteDbFile with a temp dir, and its boolean result
                        // decides whether the row is kept.
                        if(item.accessible) {
                            allow = DatabaseManager.isSqliteFile(fullPath);
                        }
                        else {
                            String tempPath = SqliteMasterHelper.getTempDatabaseDir(activity);
                            allow = RootUtils.copySqliteDbFile(item.name, fullPath, tempPath, activity);
                        }
                    }
                    // A file that fails the database test is still listed if it has one of four
                    // text extensions; any other file is skipped without consuming a position.
                    if(!allow) {
                        if(name.endsWith(".xml") ||
                                name.endsWith(".prop") ||
                                name.endsWith(".txt") ||
                                name.endsWith(".csv")) {
                            allow = true;
                        }
                        else {
                            continue;
                        }
                    }
                }
                // 隐藏本应用自己的数据目录。
                if(item.isDirectory && name.equals(this.activity.getPackageName())) {
                    // A directory named exactly like this app's package is left out of the list.
                    continue;
                }
                item.position = position;
                position++;
                files.add(item);
            }
        }
        LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // Counts only rows that passed all filters, including the single hint row when the folder
        // is empty.
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        // Views are looked up on every bind, since FileViewHolder only keeps the card.
        FileViewHolder holder = (FileViewHolder) viewHolder;
        ImageView img = (ImageView) holder.cardView
                .findViewById(R.id.list_image);
        ImageView img2 = (ImageView) holder.cardView
                .findViewById(R.id.list_image2);
        TextView filename = (TextView) holder.cardView
                .findViewById(R.id.filename);
        TextView filesize = (TextView) holder.cardView
                .findViewById(R.id.filesize);
        TextView fileinfoperm = (TextView) holder.cardView
                .findViewById(R.id.fileinfoperm);
        TextView fileinfo = (TextView) holder.cardView
                .findViewById(R.id.fileinfo);
        final ImageView more = (ImageView) holder.cardView.findViewById(R.id.imgStorageFileMore);
        FileItem row = files.get(index);
        filename.setText(row.name);
        if(row.isDirectory) {
            filesize.setText("Directory");
            more.setVisibility(View.GONE);
        }
        else {
            // Sizes below 1024 show as bytes; larger ones use the unit from the base-1024
            // logarithm.
            long size = row.size;
            if(size < 1024) {
                filesize.setText(size + "B");
            }
            else {
                // c is the power of 1024, e.g. 1536 gives c 1, so "K" and 1.5 make "1.5 KB";
                // 5,000,000 gives c 2 and "4.8 MB".
                int c = (int) (Math.log(size) / Math.log(1024));
                String str = "" + "KMGT".charAt(c - 1);
                String sizeStr = String.format("%.1f %sB", size / Math.pow(1024, c), str);
                filesize.setText(sizeStr);
            }
            more.setVisibility(View.VISIBLE);
        }
        fileinfoperm.setText(row.permissions);
        fileinfo.setText(row.modified);
        // Rows are recycled, so the filter and the lock icon visibility are reset each time before
        // being set for this row.
        img.clearColorFilter();
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = this.activity.getTheme();
        theme.resolveAttribute(R.attr.customIconAttributeColor, typedValue, true); // 动态获取当前主题下的图标颜色。
        @ColorInt int color = typedValue.data;
        img2.setVisibility(View.INVISIBLE);
        if(row.isDirectory) {
            img.setImageResource(R.drawable.ic_folder_black_48dp);
            img.setColorFilter(color);
            // The second image is shown only for directories that cannot be accessed directly.
            if(!row.accessible) {
                img2.setVisibility(View.VISIBLE);
            }
        }
        else if(row.name.endsWith(".xml") ||
                row.name.endsWith(".prop") ||
                row.name.endsWith(".txt") ||
                row.name.endsWith(".csv")) {
            img.setImageResource(R.drawable.ic_insert_drive_file_black_48dp);
            img.setColorFilter(color);
        }
        else {
            img.setImageResource(R.drawable.database_add);
        }
        View rl = holder.cardView
                .findViewById(R.id.llrStorageFileFull);
        // Both listeners read the row position from the tag and resolve it through pathAt, so tags
        // must match the position fields set in the constructor.
        rl.setTag(row.position);
        rl.setOnClickListener(new RowOpenClickListener(this));
        more.setTag(row.position);
        more.setOnClickListener(new RowMoreClickListener(this));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row layout is expected to have a CardView at its root, as FileViewHolder casts the
        // view to it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
        return new FileViewHolder(v);
    }

    public final class FileViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;

        public FileViewHolder(View v) {
            super(v);
            cardView = (CardView) v;
        }
    }

    /**
     * 获得文件的字节大小，文件夹返回 0。
     * 无法直接访问时，返回默认值。
     */
    public long fileSize(String fullPath) {
        long size = 0;
        // Files that cannot be accessed directly report a fixed 50 * 1024 = 51200 bytes, which is
        // above the 512-byte database threshold used in the constructor.
        if(!SqliteMasterHelper.canAccessFile(fullPath, this.activity)) {
            size = 50 * 1024;
        }
        else {
            File file = new File(fullPath);
            if(!file.isDirectory()) {
                size = file.length();
            }
        }
        return size;
    }

    /**
     * 获得指定位置对应的文件完整路径，找不到时返回 "/"。
     */
    public String pathAt(int position) {
        String path;
        // Looks up a row by its stored position field rather than by list index; rows are built
        // with both equal.
        for(int i = 0; i < files.size(); i++) {
            if(position == files.get(i).position) {
                FileItem row = files.get(i);
                if(currentPath.equals("/")) {
                    path = "/" + row.name;
                }
                else {
                    path = currentPath + "/" + row.name;
                }
                return path;
            }
        }
        // "/" is returned when no row has the requested position.
        return "/";
    }

    /**
     * 比较器，目录在前，其余按文件名称排序。
     */
    public final class FileOrderComparator implements Comparator {

        @Override
        public int compare(Object src, Object target) {
            FileItem first = (FileItem) src;
            FileItem second = (FileItem) target;
            int ret = 0;
            // Directories win over files whatever their names; two items of the same kind fall
            // back to the name comparison.
            if(first.isDirectory && !second.isDirectory) {
                ret = -1;
            }
            else if(!first.isDirectory && second.isDirectory) {
                ret = 1;
            }
            else {
                ret = first.name.compareTo(second.name);
            }
            return ret;
        }

    }

}
