/*
 * Lists one folder for a list view: loadDirectory fills entries with one map per row, keyed by the
 * ITEM_ constants, putting a ".." row first except at "/", folders before files, and dropping
 * files whose extension is not in fileTypes. currentPath is shared state: resolvePath and
 * FileNameComparator join names to it, so loadDirectory sets it before sorting. getView rebuilds
 * each row's date, permission and size text from the file system at draw time and picks the icon
 * from the stored image key.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarelia.filex.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public final class FileBrowserAdapter extends BaseAdapter 
{
	/**
	 * Inflater of the activity that created this adapter.
	 */
	public LayoutInflater inflater = null;
	/**
	 * The folder being listed; loadDirectory sets it on each call.
	 */
	public  String currentPath = new String();
    /**
     * Allowed extensions without the dot, such as "csv"; the entry "*.*" accepts every file.
     */
    public ArrayList<String> fileTypes = new ArrayList<String>();

    public Activity activity;
	/**
	 * Row data read by getView and getCount; replaced as a whole at the end of loadDirectory.
	 */
	public ArrayList<HashMap<String, String>> entries;
	
	/**
	 * Copies fileTypes so later changes to the caller's list do not affect filtering; the first
	 * folder is listed here, so getCount works right after construction.
	 */
	public FileBrowserAdapter(Activity a, String currentPath, ArrayList<String> fileTypes)
    {
		activity = a;
		this.currentPath = currentPath;
		this.fileTypes = new ArrayList<String>(fileTypes);
		loadDirectory(this.currentPath);
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * If dir is not a folder or cannot be listed, files is null and only the ".." row is produced,
	 * or no row at all for "/".
	 */
	public void loadDirectory(String dir)
    {
		File rootFile;
		ArrayList <HashMap<String, String>> entrieslist = new ArrayList<HashMap<String,String>>();
		currentPath = dir;
		String[] files;
		rootFile = new File(currentPath);
		boolean isDirectory = rootFile.isDirectory();
		if (isDirectory)
			files = rootFile.list();
		else
			files = null;
		if (!dir.equals("/"))
        {
			HashMap<String, String> folderObj = new HashMap<String, String>();
            folderObj.put(ITEM_IMAGE, "@drawable/ic_folder_blue3_48dp");
			folderObj.put(ITEM_VALUE, "..");
			folderObj.put(ITEM_INFO, "");
			folderObj.put(ITEM_SIZE, "");
            entrieslist.add(folderObj);
		}
		
		if (files != null && files.length != 0)
		{
			// Arrays.asList wraps the array, so sorting the list reorders the array in place.
			List<String> fileList = Arrays.asList(files);
			Collections.sort(fileList, new FileNameComparator());
			for (int i = 0; i < fileList.size(); i++) 
			{
				HashMap<String, String> obj = new HashMap<String, String>();
				String dirEntry= fileList.get(i);
				boolean isDir = isDirectory2(resolvePath(dirEntry));
                String pathTmp = resolvePath(dirEntry);
                String dateTmp = formatDate(pathTmp);
			    String info = dateTmp + " " + permissions(pathTmp);
				String size = "";
				if (!isDir)
                {
					  	long filesLength = fileSize(pathTmp);
					  	size = formatSize(fileSize(resolvePath(dirEntry)));
                        int k;
                        // The first matching type wins. With fileTypes ["csv","sql"], "a.csv" gets
                        // "@drawable/file_csv", while "b.txt" runs k up to 2 and is left out by
                        // the check below. Folders skip this loop and are always listed.
                        for (k = 0; k < fileTypes.size(); k++)
                        {
                            if (fileTypes.get(k).equals("*.*"))
                            {
	                            obj.put(ITEM_IMAGE, "@drawable/ic_insert_drive_file_black_48dp");
	                            break;
                            }

                            String fileType = "." + fileTypes.get(k);
                            if (dirEntry.endsWith(fileType))
                            {
                                obj.put(ITEM_IMAGE, "@drawable/file_" + fileTypes.get(k));
                                break;
                            }
                            
                        }
                        // files matching none of the allowed types are not listed
                        if (k == fileTypes.size())
                            continue;
				} else
                {
                    obj.put(ITEM_IMAGE, "@drawable/ic_folder_blue3_48dp");
				}
				obj.put(ITEM_VALUE, dirEntry);
				obj.put(ITEM_INFO, info);
				obj.put(ITEM_SIZE, size);
                entrieslist.add(obj);
			}
		}
		entries = entrieslist;
	 }


	/**
	 * Folders report 0; for a missing file File.length also returns 0.
	 */
	public long fileSize(String path)
    {
		File f = new File(path);
		if (!f.isDirectory()){
			long filesLength = f.length();
			return filesLength;
		}
		return 0;
	}


	/**
	 * z is the power of 1024 at or below the size: 1536 gives log(1536)/log(1024) ≈ 1.06, so z =
	 * 1, unit "K", and 1536/1024 prints "1.5 KB"; sizes below 1024 print as, e.g., "512B".
	 */
	public String formatSize(long size)
    {
	    if(size < 1024)
			return size + "B";
	    double value = size;
	    int z = (int) (Math.log(value) / Math.log(1024));
	    String unit = "" + "KMGT".charAt(z - 1);
	    return String.format("%.1f %sB", value / Math.pow(1024, z), unit);
	}

	/**
	 * Sorts folders before files, then by String.compareTo within each group, which is
	 * case-sensitive; names are resolved against currentPath, so it must already name the folder
	 * being sorted.
	 */
	public final class FileNameComparator implements Comparator<String> 
    {
        public int compare(String s1, String s2) 
        {
        	String s1_ = resolvePath(s1);
        	String s2_ = resolvePath(s2);
            boolean b1 = new File(s1_).isDirectory();
            boolean b2 = new File(s2_).isDirectory();

            if (b1 && !b2)
            	return -1;
            else if (!b1 && b2)
            	return 1;
            
            return s1.compareTo(s2);
        }
    }


	/**
	 * Avoids a double slash at the root: "/" with "etc" gives "/etc", "/sdcard" with "a.db" gives
	 * "/sdcard/a.db".
	 */
	public String resolvePath(String filename)
    {
		String filepath = null;
		if (currentPath.equals("/"))
        {
			filepath = "/" + filename;
		} else
        {
			filepath = currentPath + "/" + filename;
		}
		return filepath;
	}


	/**
	 * Formats the last-modified time as year/month/day and 24-hour hour:minute; File.lastModified
	 * gives 0 for a missing file, so that case shows the epoch start.
	 */
	public String formatDate(String pathTmp)
    {
        File file = new File(pathTmp);
        Date lastModDate = new Date(file.lastModified());
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return(df2.format(lastModDate));
    }

    /**
     * One level up: "/sdcard/Download" gives "/sdcard", "/sdcard" gives "/" since its slash is at
     * index 0, and "/" stays "/".
     */
    public String parentPath()
    {
        String p = currentPath;
        if (!currentPath.equals("/"))
        {
            int ix = p.lastIndexOf("/");
            if (ix > 0)
            {
                p = p.substring(0, ix);
            }
            else
            {
                p= "/";
            }
        }
        return p;
    }


	/**
	 * Row views are reused when given; the icon is chosen from the stored image key, and any key
	 * other than the folder, csv or sql one, including the generic file key, shows the text-file
	 * icon.
	 */
	@Override
	public View getView(int position, View rowView, ViewGroup viewGroup) 
    {
		if (rowView == null){
			rowView = inflater.inflate(R.layout.list_row_filepicker, null);
		}
		if (entries == null)
			return rowView;
		
		ImageView icon = (ImageView)rowView.findViewById(R.id.list_image_filepicker);
		TextView listItemView = (TextView)rowView.findViewById(R.id.filename_filepicker);
		TextView fileInfoView = (TextView)rowView.findViewById(R.id.fileinfo_filepicker);
		TextView fileSizeView = (TextView)rowView.findViewById(R.id.filesize_filepicker);
		HashMap<String, String> entry = entries.get(position);
		String filename = entry.get(ITEM_VALUE);
		
        String completeFileName = resolvePath(filename);
        String info = "";
        String size = "";
        if (!completeFileName.equals("..")){
            String modDate = formatDate(completeFileName);
            info = modDate + " " + permissions(completeFileName);
            if (!entry.get(ITEM_IMAGE).equals("@drawable/ic_folder_blue3_48dp"))
            {
                size = formatSize(fileSize(completeFileName));
            }
        }
        if (entry.get(ITEM_IMAGE).equals("@drawable/ic_folder_blue3_48dp"))
        {
			icon.setImageResource(R.drawable.ic_folder_blue3_48dp);
		}else if(entry.get(ITEM_IMAGE).equals("@drawable/file_csv"))
        {
            icon.setImageResource(R.drawable.file_csv);
        }else if(entry.get(ITEM_IMAGE).equals("@drawable/file_sql"))
        {
            icon.setImageResource(R.drawable.file_sql);
        }
        else
        {
 			icon.setImageResource(R.drawable.file_txt);
		}
		listItemView.setText(entry.get(ITEM_VALUE));
		fileInfoView.setText(info);
		fileSizeView.setText(size);
		return rowView;
	}

	/**
	 * Four characters from this process's access to the path, not the file's owner bits: a folder
	 * it can read, write and enter gives "drwx", a plain file it can only read gives "-r--".
	 */
	public String permissions(String path)
    {
		String perms = "";
		File f = new File(path);
		if(f.isDirectory())
        {
			perms = perms + "d";
		}
        else
        {
			perms = perms + "-";
		}
		
		if (f.canRead())
        {
			perms = perms + "r";
		}
        else
        {
			perms = perms + "-";
		}
		
		if (f.canWrite())
        {
			perms = perms + "w";
		}
        else
        {
			perms = perms + "-";
		}
		
		if (f.canExecute()){
			perms = perms + "x";
		}else
        {
			perms = perms + "-";
		}
		
		return perms;
	}
	
	 /**
	  * False both for plain files and for paths that do not exist.
	  */
	 public boolean isDirectory2(String path){
		 
		 if (new File(path).isDirectory()){
			 return true;
		 }
		 return false;
	 }



    /**
     * Map keys for each row stored in entries.
     */
    public static final String ITEM_IMAGE = "ficon";
    public static final String ITEM_VALUE = "fname";
    public static final String ITEM_INFO = "finfo";
    public static final String ITEM_SIZE = "fsize";



    @Override
    public int getCount() 
    {
		return entries.size();
	}

	/**
	 * Returns the position itself rather than the row map; the row data lives in entries.
	 */
	@Override
	public Object getItem(int position) 
	{
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
}
