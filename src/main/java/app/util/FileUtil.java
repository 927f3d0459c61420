/*
 * Static helpers for a file browser: reading and writing text files, copying files and creating
 * folders, classifying paths by extension, choosing MIME types and icon resources, and shortening
 * names and paths for display. Extension checks funnel into checkFileTypeL, which matches a path
 * against extension lists, several of them taken from DocumentsFilter. Most isFileTypeX methods
 * lowercase the path and delegate to an isFileTypeXL twin, so callers of an L method must pass an
 * already lowercased path. Icon lookup reads the static fileExtResMap, built once by createMap
 * when the class loads. Several readers and writers swallow exceptions and report failure only
 * through an empty result or a return code, while others pass IOException to the caller.
 */
package app.util;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.quarelia.filex.R;

import app.ads.DocumentsFilter;
import app.common.FileIconInfo;
import app.filebrowser.DatabaseManager;
import app.model.FileItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public final class FileUtil {
	/**
	 * Log tag used by lastUpdateAgeOfFile.
	 */
	public static final String TAG = AppUtils.class.getSimpleName();
	/**
	 * Keys are lowercase extensions without the dot, as geDisplayIconInfo looks them up. The map
	 * is public, static and mutable, and its entries are shared: lookups return the stored
	 * instance, not a copy.
	 */
	public static HashMap<String, FileIconInfo<Integer, Integer, Integer>> fileExtResMap = createMap();
	public static final String MIME_TYPE_ALL = "*/*";
	/**
	 * isValidFileName rejects any name containing one of these characters.
	 */
	public static final char[] INVALID_FILENAME_CHARS = new char[] { '/', '\\',
			'`', '|', ';', '"', '\'', '<', '>', '?', ':' };

	/**
	 * Holds the same characters as INVALID_FILENAME_CHARS, as a single string for display.
	 */
	public static String INVALID_FILENAME_MSG = "/\\`|;\"'<>?:";

	/*
	 * @param pathName - full path name
	 * 
	 * @param what_to_add - what you want to add in the body of the file
	 */
	public static int addLines(String pathName, ArrayList<String> what_to_add) {
		// 0 means failure and 1 means success; the method never throws.
		int result = 0;

		try {
			// The size is read before the stream is opened, so a null list fails here and the
			// existing file is left untouched.
			int sz = what_to_add.size();
			// Passing false truncates the file, so the list replaces the whole content, and an
			// empty list leaves an empty file and still returns 1.
			FileOutputStream fOut = new FileOutputStream(pathName, false);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);

			for (int x = 0; x < sz; x++) {
				// Every element gets a trailing newline, the last one included, so ["a","b"]
				// writes "a\nb\n".
				osw.append(what_to_add.get(x) + "\n");
			}

			osw.close();
			fOut.close();
			result = 1;
		} catch (Exception e) {

		}

		return result;
	}

	// -------------------------------------------------------------------------------------------

	public static boolean checkFileTypeL(String[] exts, String path) {
		// Matching is case-sensitive, so callers must lowercase the path first, as the non-L
		// wrappers do.
		for (String ext : exts) {
			// The extension gets a leading dot if it lacks one, so "zip" and ".zip" behave alike,
			// and "report.notzip" does not match "zip" because it does not end with ".zip".
			if (path.endsWith(ext.startsWith(".") ? ext : "." + ext)) {
				return true;
			}
		}
		return false;
	}

	// -------------------------------------------------------------------------------------------

	public static void copy1(File src, File dst) throws IOException {
		// Opening dst with FileOutputStream creates or truncates it, so any existing content is
		// replaced; open and read errors reach the caller.
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);

		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		// read returns -1 at end of stream, which ends the loop; each pass copies at most 1024
		// bytes.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	public static void copyFile(File src, File dst) throws IOException {
		// dst needs a parent path, because getParentFile returns null for a bare name. mkdirs
		// creates every missing level.
		if (!dst.getParentFile().exists()) {
			dst.getParentFile().mkdirs();
		}
		if (!dst.exists()) {
			dst.createNewFile();
		}
		// The copy runs after the parent directories exist; otherwise opening the output stream
		// would fail.
		copy1(src, dst);
	}

	// -------------------------------------------------------------------------------------------

	private static HashMap<String, FileIconInfo<Integer, Integer, Integer>> createMap() {
		// Each entry pairs a color attribute with two drawable resources, chosen per extension.
		HashMap<String, FileIconInfo<Integer, Integer, Integer>> resultMap = new HashMap<String, FileIconInfo<Integer, Integer, Integer>>();

		resultMap.put("php", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_php_dark, R.drawable.ic_file_php_light));
		resultMap.put("gif", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_gif_dark, R.drawable.ic_file_gif_light));
		resultMap.put("mp3", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_mp3_dark, R.drawable.ic_file_mp3_light));
		resultMap.put("js", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_js_dark, R.drawable.ic_file_js_light));
		resultMap.put("sql", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_sql_dark, R.drawable.ic_file_sql_light));
		resultMap.put("log", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_log_dark, R.drawable.ic_file_log_light));
		resultMap.put("jpeg", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_jpeg_dark, R.drawable.ic_file_jpeg_light));
		resultMap.put("html", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_html_dark, R.drawable.ic_file_html_light));
		resultMap.put("css", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_css_dark, R.drawable.ic_file_css_light));
		resultMap.put("exe", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_exe_dark, R.drawable.ic_file_exe_light));
		resultMap.put("mp4", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_mp4_dark, R.drawable.ic_file_mp4_light));
		resultMap.put("jpg", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_jpg_dark, R.drawable.ic_file_jpg_light));
		resultMap.put("csv", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_csv_dark, R.drawable.ic_file_csv_light));
		resultMap.put("xls", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_xls_dark, R.drawable.ic_file_xls_light));
		resultMap.put("wav", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_waw_dark, R.drawable.ic_file_waw_light));
		resultMap.put("xml", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_xml_dark, R.drawable.ic_file_xml_light));
		resultMap.put("ppt", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_pdf_icon, R.drawable.ic_file_ppt_dark, R.drawable.ic_file_ppt_light));
		resultMap.put("txt", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_txt_dark, R.drawable.ic_file_txt_light));
		resultMap.put("zip", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_zip_dark, R.drawable.ic_file_zip_light));
		resultMap.put("asp", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_asp_dark, R.drawable.ic_file_asp_light));
		resultMap.put("eps", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_pdf_icon, R.drawable.ic_file_eps_dark, R.drawable.ic_file_eps_light));
		resultMap.put("xlsx", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_xlsx_dark, R.drawable.ic_file_xlsx_light));
		resultMap.put("png", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_png_dark, R.drawable.ic_file_png_light));
		resultMap.put("docx", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_docx_dark, R.drawable.ic_file_docx_light));
		resultMap.put("apk", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_apk_dark, R.drawable.ic_file_apk_light));
		resultMap.put("pdf", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_pdf_icon, R.drawable.ic_file_pdf_dark, R.drawable.ic_file_pdf_light));
		resultMap.put("doc", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_doc_dark, R.drawable.ic_file_doc_light));
		resultMap.put("bat", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_bat_dark, R.drawable.ic_file_bat_light));
		resultMap.put("rar", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_rar_dark, R.drawable.ic_file_rar_light));
		resultMap.put("ttf", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_ttf_dark, R.drawable.ic_file_ttf_light));
		resultMap.put("obj", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_obj_dark, R.drawable.ic_file_obj_light));
		resultMap.put("jar", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_jar_dark, R.drawable.ic_file_jar_light));
		resultMap.put("iso", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_iso_dark, R.drawable.ic_file_iso_light));
		resultMap.put("dll", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_dll_dark, R.drawable.ic_file_dll_light));
		resultMap.put("dat", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_dat_dark, R.drawable.ic_file_dat_light));
		resultMap.put("svg", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_svg_dark, R.drawable.ic_file_svg_light));
		resultMap.put("cpp", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_cpp_dark, R.drawable.ic_file_cpp_light));
		resultMap.put("3ds", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_pdf_icon, R.drawable.ic_file_3ds_dark, R.drawable.ic_file_3ds_light));
		resultMap.put("cs", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_cs_dark, R.drawable.ic_file_cs_light));
		resultMap.put("psd", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_psd_dark, R.drawable.ic_file_psd_light));
		resultMap.put("eml", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_eml_dark, R.drawable.ic_file_eml_light));
		resultMap.put("mov", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_mov_dark, R.drawable.ic_file_mov_light));
		resultMap.put("ai", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_ai_dark, R.drawable.ic_file_ai_light));
		resultMap.put("flv", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_flv_dark, R.drawable.ic_file_flv_light));
		resultMap.put("mdb", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_pdf_icon, R.drawable.ic_file_mdb_dark, R.drawable.ic_file_mdb_light));
		resultMap.put("otf", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_otf_dark, R.drawable.ic_file_otf_light));
		// The archive extensions from here to "7z" reuse the zip drawables, and the database and
		// audio groups below likewise share one drawable pair per group.
		resultMap.put("gz", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_zip_dark, R.drawable.ic_file_zip_light));
		resultMap.put("tgz", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_zip_dark, R.drawable.ic_file_zip_light));
		resultMap.put("bz2", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_zip_dark, R.drawable.ic_file_zip_light));
		resultMap.put("7z", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_zip_icon, R.drawable.ic_file_zip_dark, R.drawable.ic_file_zip_light));
		resultMap.put("db", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_dbas_dark, R.drawable.ic_file_dbas_light));
		resultMap.put("sqlite", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_dbas_dark, R.drawable.ic_file_dbas_light));
		resultMap.put("db3", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_dbas_dark, R.drawable.ic_file_dbas_light));
		resultMap.put("db2", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_dbas_dark, R.drawable.ic_file_dbas_light));
		resultMap.put("aac", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_audios_dark, R.drawable.ic_file_audios_light));
		resultMap.put("flac", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_audios_dark, R.drawable.ic_file_audios_light));
		resultMap.put("ogg", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_audios_dark, R.drawable.ic_file_audios_light));
		resultMap.put("amr", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_audios_dark, R.drawable.ic_file_audios_light));
		// A second put for a key replaces the earlier value, so "flac" keeps this entry.
		resultMap.put("flac", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_audios_dark, R.drawable.ic_file_audios_light));
		resultMap.put("mid", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_audios_dark, R.drawable.ic_file_audios_light));
		resultMap.put("xmf", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_audios_dark, R.drawable.ic_file_audios_light));
		resultMap.put("mxmf", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_audios_dark, R.drawable.ic_file_audios_light));
		resultMap.put("rtttl", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_audios_dark, R.drawable.ic_file_audios_light));
		resultMap.put("rtx", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_audios_dark, R.drawable.ic_file_audios_light));
		resultMap.put("ota", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_audios_dark, R.drawable.ic_file_audios_light));
		resultMap.put("imy", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_audios_dark, R.drawable.ic_file_audios_light));
		resultMap.put("m4a", new FileIconInfo<Integer, Integer, Integer>(R.attr.color_other_icon, R.drawable.ic_file_audios_dark, R.drawable.ic_file_audios_light));
		
		
		// Called once, from the initializer of fileExtResMap.
		return resultMap;
	}

	// -------------------------------------------------------------------------------------------

	public static File createNewFile(String dir, String pathname) throws IOException {
		// mkdir creates only the last directory level, so if dir's own parent is missing the
		// IOException below is thrown.
		File parent = new File(dir);
		if (!parent.exists()) {
			if (!parent.mkdir()) {
				throw new IOException(
						"Unable to create a directory, insufficient space or permission can result such error.");
			}
		}
		// The name is joined with "/" by string concatenation, so a pathname containing "/" points
		// into a subfolder that is not created here.
		File newFile = new File(dir + "/" + pathname);
		// An existing file is returned as is, without truncation; the boolean from createNewFile
		// is ignored.
		if (!newFile.exists()) {
			newFile.createNewFile();
		}

		return newFile;
	}

	// -------------------------------------------------------------------------------------------

	public static FileIconInfo<Integer, Integer, Integer> geDisplayIconInfo(String filePath, int size) {
		final String ext;
		// The search runs over the whole path, so "/a.b/readme" yields the extension "b/readme",
		// which is not a key and falls through to the default icon.
		final int index = filePath.lastIndexOf('.');
		// index > 0 rules out names that start with a dot, such as ".nomedia", which then get the
		// default icon.
		if (index > 0) {
			// Lowercasing makes "PHOTO.JPG" match the "jpg" key.
			ext = filePath.substring(index + 1).toLowerCase();
		} else {
			ext = null;
		}

		if (ext != null && fileExtResMap.containsKey(ext)) {
			return fileExtResMap.get(ext);
		}


		// Unknown extensions get a new default icon object on each call, unlike known ones, which
		// share the map entry.
		return new FileIconInfo<Integer, Integer, Integer>(R.attr.color_file_icon, R.drawable.ic_file_sof_dark, R.drawable.ic_file_sof_light);
	}

	// -------------------------------------------------------------------------------------------

	public static ArrayList<String> getDataFromFile(String pathName) {
		// Stays empty if the file cannot be opened, so an unreadable file and an empty file give
		// the same result.
		ArrayList<String> result = new ArrayList<String>();

		try {
			InputStream is = new FileInputStream(pathName);
			InputStreamReader is_rdr = new InputStreamReader(is);
			BufferedReader buffered = new BufferedReader(is_rdr);

			String s;

			// readLine strips line terminators and returns null at end of file, which ends the
			// loop without adding it.
			do {
				s = buffered.readLine();
				if (s != null) {
					result.add(s);
				}
			} while (s != null);

			is.close();
		} catch (Exception e) {

		}

		return result;
	}

	// -------------------------------------------------------------------------------------------

	public static String getDetailsTitle(ArrayList<FileItem> fileList) {
		// Joins display names with ", " and stops once the text passes 50 characters.
		String title = "";

		int size = fileList.size();
		for (int i = 0; i < size; i++) {
			String text = fileList.get(i).getDisplayName();

			if (i == 0) {
				title += text;
			} else {
				title += ", " + text;
			}

			int len = title.length();
			int max = 50;

			// When the title passes 50 characters it is cut to its first 49 characters and ".." is
			// added, giving 51 characters; for example, three 20-character names give a
			// 64-character title that becomes 49 characters plus "..".
			if (len > max) {
				title = title.substring(0, max - 1) + "..";
				break;
			}
		}

		return title;
	}

	// -------------------------------------------------------------------------------------------

	public static String getFileNamePartFromUri(String uri) {
		try {
			// Encoded ':' and '/' become real separators, so "primary%3ADownload%2Fa.txt" splits
			// into segments and the last one, "a.txt", is returned.
			uri = uri.replace("%3A", "/");
			uri = uri.replace("%2F", "/");
			String[] list = uri.split("/");
			int sz = list.length;
			// split drops trailing empty strings, so a uri made only of slashes gives an empty
			// array; the exception is caught and the uri is returned with the replacements already
			// applied.
			uri = list[sz - 1];
		} catch (Exception e) {

		}

		// A null uri throws inside the try and comes back as null.
		return uri;
	}

	// -------------------------------------------------------------------------------------------

	// Returns the file's lines in reverse order, newest last line first.
	public static String getLogDataFromFileAsString(String pathName) {
		String result = new String("");

		try {
			InputStream is = new FileInputStream(pathName);
			InputStreamReader is_rdr = new InputStreamReader(is);
			BufferedReader buffered = new BufferedReader(is_rdr);

			String s;
			ArrayList<String> data = new ArrayList<String>();
			// The null that marks end of file is also added, so data always holds at least one
			// element when the file opens.
			do {
				s = buffered.readLine();
				data.add(s);
			} while (s != null);

			// For lines a, b, c the list is [a, b, c, null], reversed to [null, c, b, a]; the null
			// is skipped below, giving "c\nb\na\n".
			Collections.reverse(data);

			int sz = data.size();
			for (int x = 0; x < sz; x++) {
				if (data.get(x) != null) {
					// String concatenation in a loop copies the text built so far on each line, so
					// time grows with file size times line count.
					result += data.get(x);
					result += "\n";
				}

			}

			is.close();
		} catch (Exception e) {

		}

		return result;
	}

	// -------------------------------------------------------------------------------------------

	public static String getMimeType(String filePath) {
		String type = null;
		String extension = null;
		
		int index = filePath.lastIndexOf('.');
		// As in geDisplayIconInfo, a name beginning with a dot counts as having no extension.
		if (index > 0) {
			// The extension keeps its original case here, unlike in the icon lookup.
			extension = filePath.substring(index + 1);
		}
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}

		// Only when MimeTypeMap knows no type for "log", in any case, is it treated as plain text,
		// so "server.LOG" becomes "text/plain".
		if (extension != null && extension.equalsIgnoreCase("log") && type == null) {
			type = "text/plain";
		}

		if (type == null || type.equals("")) {
			type = MIME_TYPE_ALL;
		}

		return type;
	}

	// -------------------------------------------------------------------------------------------

	public static String getShortPath(String pathName, int len) {
		String result = pathName;

		// Keeps the last len characters and prefixes "..": "/storage/emulated/0/Download" with len
		// 10 becomes "..0/Download", 12 characters, so the result is len + 2 long.
		if (result.length() > len) {
			result = result.substring(result.length() - len);
			result = new StringBuilder().append("..").append(result).toString();
		}

		return result;
	}

	// -------------------------------------------------------------------------------------------

	public static boolean isFileTypeApk(String path) {
		// The paired isFileTypeX methods below follow this pattern: lowercase once, then call the
		// L version, which expects lowercase input.
		return isFileTypeApkL(path.toLowerCase());
	}
	
	public static boolean isFileTypeApkL(String path) {
		return checkFileTypeL(DocumentsFilter.APK_EXTENSIONS, path);
	}

	// -------------------------------------------------------------------------------------------

	public static boolean isFileTypeAudio(String path) {
		return isFileTypeAudioL(path.toLowerCase());
	}
	
	public static boolean isFileTypeAudioL(String path) {
		return checkFileTypeL(DocumentsFilter.AUDIO_EXTENSIONS, path);
	}

	// --------------------------------------------------------------------------------------------

	public static boolean isFileTypeCSV(String path) {
		return isFileTypeCSVL(path.toLowerCase());
	}
	
	public static boolean isFileTypeCSVL(String path) {
		// Each call builds its own extension array; the list is matched through checkFileTypeL.
		String[] exts = { ".csv" };
		return checkFileTypeL(exts, path);
	}

	// --------------------------------------------------------------------------------------------

	public static boolean isFileTypeCompressed(String path) {
		return isFileTypeCompressedL(path.toLowerCase());
	}
	
	public static boolean isFileTypeCompressedL(String path) {
		String[] exts = { ".zip", ".gz", ".tgz", ".bz2", ".7z", ".rar" };
		return checkFileTypeL(exts, path);
	}

	// --------------------------------------------------------------------------------------------

	public static boolean isFileTypeDatabase(String path) {
		return isFileTypeDatabaseL(path.toLowerCase());
	}
	
	public static boolean isFileTypeDatabaseL(String path) {
		return checkFileTypeL(DocumentsFilter.DATABASE_EXTENSIONS, path);
	}

	// --------------------------------------------------------------------------------------------

	public static boolean isFileTypeDoc(String path) {
		return isFileTypeDocL(path.toLowerCase());
	}
	
	public static boolean isFileTypeDocL(String path) {
		String[] exts = { ".doc", ".docx" };
		return checkFileTypeL(exts, path);
	}
	
	// --------------------------------------------------------------------------------------------

	public static boolean isFileTypeDocsL(String path) {
		return checkFileTypeL(DocumentsFilter.DOCUMENT_EXTENSIONS, path);
	}

	// -------------------------------------------------------------------------------------------

	public static boolean isFileTypeForMyNotePad(String path) {
		final String[] SupportedTypes = { "application/pkix-cert", "application/x-x509-ca-cert",
				"application/x-x509-user-cert" ,
				"application/javascript",
				"application/json",
				"application/x-sql",
				"application/sql",
				"application/xml"
		};

		String type = getMimeType(path);
		if (type.startsWith("text/")) {
			return true;
		}
		
		
		int sz = SupportedTypes.length;
		for (int x = 0; x < sz; x++) {
			// Exact, case-sensitive comparison against the list above.
			if (type.equals(SupportedTypes[x])) {
				return true;
			}
		}

		
		
		return false;
	}

	// -------------------------------------------------------------------------------------------

	public static boolean isFileTypeImage(String path) {
		return isFileTypeImageL(path.toLowerCase());
	}
	
	public static boolean isFileTypeImageL(String path) {
		return checkFileTypeL(DocumentsFilter.IMAGE_EXTENSIONS, path);
	}

	// -------------------------------------------------------------------------------------------

	public static boolean isFileTypePdf(String path) {
		return isFileTypePdfL(path.toLowerCase());
	}
	
	public static boolean isFileTypePdfL(String path) {
		return checkFileTypeL(DocumentsFilter.PDF_EXTENSIONS, path);
	}

	// -------------------------------------------------------------------------------------------

	public static boolean isFileTypeSqlite(String path) {
		// Only the file name is tested, so a dot in a directory name does not affect the
		// no-extension case.
		File file = new File(path);
		String fName = file.getName();
		// Files with a database extension or with no extension at all are probed for SQLite content
		if (isFileTypeDatabaseL(fName.toLowerCase()) || fName.lastIndexOf('.') == -1) {
			return DatabaseManager.isSqliteFile(path);
		}

		return false;
	}
	
	// -------------------------------------------------------------------------------------------

	public static boolean isFileTypeSqliteL(String path) {
		// Extension-only check using the same list as isFileTypeDatabaseL, with no content probe.
		return checkFileTypeL(DocumentsFilter.DATABASE_EXTENSIONS, path);
	}

	// -------------------------------------------------------------------------------------------

	public static boolean isFileTypeText(String path) {
		return isFileTypeTextL(path.toLowerCase());
	}
	
	public static boolean isFileTypeTextL(String path) {
		String[] exts = { ".txt" };
		return checkFileTypeL(exts, path);
	}

	// -------------------------------------------------------------------------------------------

	public static boolean isFileTypeVideo(String path) {
		return isFileTypeVideoL(path.toLowerCase());
	}
	
	public static boolean isFileTypeVideoL(String path) {
		return checkFileTypeL(DocumentsFilter.VIDEO_EXTENSIONS, path);
	}

	// --------------------------------------------------------------------------------------------

	public static boolean isFileTypeXls(String path) {
		return isFileTypeXlsL(path.toLowerCase()); 
	}
	
	public static boolean isFileTypeXlsL(String path) {
		String[] exts = { ".xls", ".xlsx" };
		return checkFileTypeL(exts, path);
	}

	// --------------------------------------------------------------------------------------------

	public static boolean isFileTypeZip(String path) {
		return isFileTypeZipL(path.toLowerCase());
	}
	
	public static boolean isFileTypeZipL(String path) {
		String[] exts = { ".zip" };
		return checkFileTypeL(exts, path);
	}

	// -------------------------------------------------------------------------------------------

	public static boolean isValidFileName(final String fileName) {
		// A null name throws NullPointerException at trim.
		boolean result = true;

		// Names made only of whitespace are rejected; otherwise leading and trailing spaces are
		// allowed, since the loop checks the untrimmed name.
		if (fileName.trim().length() == 0) {
			return false;
		}

		for (int i = 0; i < INVALID_FILENAME_CHARS.length; i++) {
			if (fileName.contains("" + INVALID_FILENAME_CHARS[i])) {
				result = false;
				break;
			}
		}

		return result;
	}

	// -------------------------------------------------------------------------------------------

	public static long lastUpdateAgeOfFile(String fileName) {
		// Milliseconds in one day.
		final long DAY = 86400000; // 24 * 60 * 60 * 1000;

		long result = 0;
		File file = new File(fileName);

		// A missing file is created and the age 0 is returned, so the next call measures from
		// roughly this moment; a creation failure is only logged.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception e) {
				Log.v(TAG, "lastUpdateAgeOfFile error=" + e.getLocalizedMessage());
			}
			return result;
		}

		// The Calendar round trip keeps the same millisecond value as file.lastModified.
		Date lastModDate = new Date(file.lastModified());

		Calendar cal = Calendar.getInstance();
		cal.setTime(lastModDate);

		Calendar today = Calendar.getInstance();
		long diff = today.getTimeInMillis() - cal.getTimeInMillis();
		// Integer division rounds toward zero, so 1.5 days (129600000 ms) gives 1, and a
		// modification time up to a day in the future also gives 0.
		long days = diff / DAY;
		Log.v(TAG, "file =" + fileName + ", age=" + days + " ,diff=" + diff);

		result = days;
		return result;
	}

	// -------------------------------------------------------------------------------------------

	public static File mkDirectory(String directoryPath, String folderName) throws IOException {
		// Creates a single level under directoryPath; a missing directoryPath makes mkdir fail and
		// throw.
		File file = new File(directoryPath, folderName);
		// An existing path is returned even when it is a regular file, since only exists() is
		// checked.
		if (!file.exists()) {
			if (!file.mkdir()) {
				throw new IOException(
						"Unable to create a directory, insufficient space or permission can result such error.");
			}
		}

		return file;
	}

	// --------------------------------------------------------------------------------------------

	public static String readDataFromFile(String pathName) throws IOException {
		String result = "";

		// Unlike getDataFromFile, failures to open or read reach the caller as IOException.
		InputStream is = new FileInputStream(pathName);
		InputStreamReader is_rdr = new InputStreamReader(is);
		BufferedReader buffered = new BufferedReader(is_rdr);

		StringBuilder sb = new StringBuilder();

		String s;
		do {
			s = buffered.readLine();
			if (s == null) {
				break;
			}

			// Lines are appended with no separator, so "a\nb" is read back as "ab".
			sb.append(s);

		} while (true);
		is.close();
		result = sb.toString();
		return result;
	}

	// -------------------------------------------------------------------------------------------

	public static void util_write_string(String data, File file) {
		// Replaces the file's content; every failure is swallowed and the caller gets no signal.
		try {
			FileOutputStream fOut = new FileOutputStream(file, false);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			osw.write(data);
			osw.close();
			fOut.close();
		} catch (Exception e) {

		}
	}

	// -------------------------------------------------------------------------------------------

	public static void writeDataToFile(String pathName, String data) throws IOException {
		// Passing false truncates any existing content; IOException reaches the caller.
		FileOutputStream fOut = new FileOutputStream(pathName, false);
		OutputStreamWriter osw = new OutputStreamWriter(fOut);

		osw.write(data);

		// Closing the writer also closes the FileOutputStream under it.
		osw.close();
	}


	/** True if a file or folder exists at the path (false for null). */
	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}
}
