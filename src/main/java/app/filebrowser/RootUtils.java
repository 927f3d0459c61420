/*
 * Runs file commands as root through one long-lived su shell, whose process and streams are kept
 * in static fields. Each helper builds a command line with single-quoted paths, logs it, runs it
 * through runRootCommand, and mostly returns the stderr text, which is empty on success.
 * copySqliteDbFile combines several helpers to test whether a file is an SQLite database.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.quarelia.filex.SuperExploperActivity;

import db.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;

public final class RootUtils {
	/**
	 * One su shell shared by every helper. It is created on first use and set back to null after
	 * failures, so the next call starts a new one.
	 */
	public static Process suProcess = null;
	public static DataOutputStream suOutput = null;
	public static DataInputStream suInput = null;
	public static DataInputStream suError = null;

	/**
	 * Prefix for the chown, chmod, cp, ls and rm commands. The SELinux helpers call toybox
	 * instead, and remount calls mount.
	 */
	public static String busyboxPath = "/system/xbin/busybox";

	// Escapes single quotes so the path can stay inside a single-quoted shell argument
	private static String quotePath(String apath) {
		if (apath == null)
			return null;

		return apath.replace("'", "'\\''");
	}

	/**
	 * Returns the stderr of chown, empty on success. aowner is put into the command unquoted.
	 */
	public static String changeOwner(String apath, String aowner) {
		String cmd = new String(busyboxPath + " chown " + aowner + " '" + quotePath(apath) + "'");
		String errs = "";
		Logger.log("changeowner: " + cmd);
		CommandResult ret = runRootCommand(cmd);
		errs = ret.error;
		if (!errs.equals(""))
			Logger.log("e: " + errs);

		return ret.error;
	}

	public static String changePermission(String apath, String apermission) {
		String cmd = new String(busyboxPath + " chmod " + apermission + " '" + quotePath(apath) + "'");
		String errs = "";
		Logger.log("changepermission: " + cmd);
		CommandResult ret = runRootCommand(cmd);
		errs = ret.error;
		if (!errs.equals(""))
			Logger.log("e: " + errs);

		return ret.error;
	}

	public static String copyDbFile(String apath, String atopath) {
		String cmd = new String(busyboxPath + " cp -f '" + quotePath(apath) + "' '" + quotePath(atopath) + "'");
		String errs = "";
		Logger.log("copydbfile: " + cmd);
		CommandResult ret = runRootCommand(cmd);
		errs = ret.error;
		if (!errs.equals(""))
			Logger.log("e: " + errs);

		return ret.error;
	}

	/**
	 * Returns the SELinux context of apath, or an empty string if the command fails, prints
	 * nothing, or prints no context.
	 */
	public static String getSeContext(Context context, String apath) {
		String seContext = "";
		String cmd = new String("toybox ls -Z '" + quotePath(apath) + "'");
		Logger.log("getsectx: " + cmd);
		CommandResult ret = runRootCommand(cmd);
		if (!ret.error.equals("")) {
			Toast.makeText(context, "Error: " + ret.error, Toast.LENGTH_LONG).show();
			Logger.log("e: " + ret.error);
			return "";
		}

		if (ret.result.equals(""))
			return "";

		Logger.log("ret.result: " + ret.result);
		// The first token is taken only when a second token, the path, follows it. It is accepted
		// only if it has at least three colon-separated fields: a:b:c /f gives a:b:c.
		String[] tmplines = ret.result.split("\\s+");
		String se = "";
		if (tmplines.length > 1)
			se = tmplines[0];

		Logger.log("se: " + se);
		String[] tmpse = se.split(":");
		if (tmpse.length >= 3) {
			seContext = se;
		}

		return seContext;
	}

	public static String setSeContext(String apath, String aseContext) {
		if (aseContext.equals(""))
			return aseContext;

		String cmd = new String("toybox chcon " + aseContext + " '" + quotePath(apath) + "'");
		Logger.log("setsectx: " + cmd);
		CommandResult ret = runRootCommand(cmd);
		if (!ret.error.equals("")) {
			Logger.log("e: " + ret.error);
			return "";
		}

		return ret.error;
	}

	/**
	 * Returns the ls -la text for apath, or shows the error in a toast and returns an empty
	 * string.
	 */
	public static String getLsOutput(Context context, String apath) {
		String cmd = new String(busyboxPath + " ls -la '" + quotePath(apath) + "'");
		Logger.log("getApplsout: " + cmd);
		CommandResult ret = runRootCommand(cmd);
		if (!ret.error.equals("")) {
			Toast.makeText(context, "Error: " + ret.error, Toast.LENGTH_LONG).show();
			Logger.log("e: " + ret.error);
			return "";
		}

		return ret.result;
	}

	public static String remountReadWrite(String apath) {
		String cmd = new String(" mount -o remount,rw '" + quotePath(apath) + "'");
		Logger.log("remount: " + cmd);
		CommandResult ret = runRootCommand(cmd);
		String errs = ret.error;
		if (!errs.equals(""))
			Logger.log("e: " + errs);

		return ret.error;
	}

	/**
	 * Fields 2 and 3 of an ls -la line are the owner and group: -rw-r--r-- 1 sys grp 10 gives
	 * sys:grp. A line with fewer than four fields gives an empty string.
	 */
	public static String getOwnerGroup(String ls_out) {
		String ownergroup = "";
		if (ls_out.equals(""))
			return ownergroup;

		String[] tmplines = ls_out.split("\\s+");
		if (tmplines.length > 3)
			ownergroup = tmplines[2] + ":" + tmplines[3];

		return ownergroup;
	}

	public static boolean hasParentDirectoryEntry(Context context, String apath, StringBuffer msg) {
		String cmd = new String(busyboxPath + " ls -la '" + quotePath(apath) + "'");
		Log.v("Utils: ", cmd);
		CommandResult ret = runRootCommand(cmd);
		if (!ret.error.equals("")) {
			Toast.makeText(context, "Error: " + ret.error, Toast.LENGTH_LONG).show();
			msg.append(ret.error);
			return false;
		}

		String lines[] = ret.result.split("\n");
		for (int i = 0; i < lines.length; i++) {
			String f = lines[i];
			Log.v("f: ", f);
			// A line that starts with d and contains .. is the parent directory entry, which ls
			// -la prints when listing a directory.
			if (f.startsWith("d") && f.contains("..")) {
				Log.v("f contains directory", "..");
				return true;
			}
		}

		return false;
	}

	/**
	 * tempdir must end with a separator, and dbname must be the source's file name, because the
	 * copy is looked for at tempdir + dbname.
	 */
	public static boolean copySqliteDbFile(String dbname, String apath, String tempdir, Activity context) {
		// The file name is judged first. Sidecar files are rejected, usual database extensions are
		// accepted without a check, and text extensions are rejected, all without running any root
		// command.
		if (dbname.endsWith(".db-journal") || dbname.endsWith(".db-shm") || dbname.endsWith(".db-wal"))
			return false;

		if (dbname.endsWith(".db") || dbname.endsWith(".db3") || dbname.endsWith(".sqlite"))
			return true;

		if (dbname.endsWith(".rc") || dbname.endsWith(".log") || dbname.endsWith(".txt") || dbname.endsWith(".sh") || dbname.endsWith(".xml") || dbname.endsWith(".csv")) {
			return false;
		}

		File f = new File(tempdir);
		if(!f.exists()) {
			if(!f.mkdirs()) {
				Toast.makeText(context, "Error writing temp file: " + tempdir, Toast.LENGTH_LONG).show();
				return false;
			}
		}

		String cmd = new String(busyboxPath + " cp -f '" + quotePath(apath) + "' '" + quotePath(tempdir) + "'");
		Log.v("Utils: ", cmd);
		CommandResult ret = runRootCommand(cmd);
		String errs = ret.error;
		if (!errs.equals(""))
			return false;

		if (SuperExploperActivity.pendingSession == null)
			SuperExploperActivity.pendingSession = new DatabaseManager(context);

		String oldpath = tempdir + dbname;

		String owner = "";
		// The copy made as root is given the owner and group of myfile in the app's data
		// directory, so the app process can open it. If that file does not exist, the owner stays
		// empty.
		File f0 = new File(context.getApplicationInfo().dataDir + "/" + "myfile");

		if(f0.exists()) {
			String s = RootUtils.getLsOutput(context, context.getApplicationInfo().dataDir + "/" + "myfile");
			if(s != null)
				Logger.log("rootutils isSQLIiteDB() 1: " + s);

			s = RootUtils.getOwnerGroup(s);
			if(s != null)
				Logger.log("rootutils isSQLIiteDB() 2: " + s);

			owner = s;
		}

		// If chown fails, the temp copy is deleted and the file is reported as not a database.
		errs = RootUtils.changeOwner(oldpath, owner);
		if (!errs.equals("")) {
			File f2 = new File(oldpath);
			f2.delete();
			return false;
		}

		boolean isdb = SuperExploperActivity.pendingSession.isSqliteFile(oldpath);
		if (SuperExploperActivity.pendingSession != null) {
			SuperExploperActivity.pendingSession.close2();
			SuperExploperActivity.pendingSession = null;
		}

		File f2 = new File(oldpath);
		f2.delete();

		return isdb;
	}

	public static String removeRecursive(String apath) {
		String cmd = new String(busyboxPath + " rm -rf  '" + quotePath(apath) + "'");
		Logger.log("Utils: " + cmd);
		CommandResult ret = runRootCommand(cmd);
		String errs = ret.error;

		return errs;
	}

	public static CommandResult runRootCommand(String command) {
		CommandResult ret = new CommandResult();
		try {
			StringBuffer sb = new StringBuffer();
			StringBuffer sb1 = new StringBuffer();
			int l = 0;
			if (suProcess == null) {
				suProcess = Runtime.getRuntime().exec("su");
			}

			if (suError == null)
				suError = new DataInputStream(suProcess.getErrorStream());

			if (suOutput == null)
				suOutput = new DataOutputStream(suProcess.getOutputStream());

			// Stderr that is already waiting before the command is sent marks the session as
			// broken. The command is not run, and that text becomes the error.
			if ((l = suError.available()) != 0) {
				while (l > 0) {
					char c = (char)suError.read();
					if (c == -1)
						break;

					sb1.append(c);
					l--;
				}

				sb1.append('\n');

				// Errors pending before the command was sent: drop the su session so the next call starts a new one
				ret.result = "";
				suOutput.close();
				suError.close();
				suProcess.destroy();
				suInput = null;
				suError = null;
				suOutput = null;
				suProcess = null;
				ret.error = sb1.toString().trim();
				return ret;
			} else {
				// The echo marks the end of this command's output, because the shell stays open
				// and stdout never reaches end of stream.
				suOutput.writeBytes(command + "\n");
				suOutput.writeBytes("echo \"---end---\"\n");
				suOutput.flush();
				if (suInput == null)
					suInput = new DataInputStream(suProcess.getInputStream());

				String s;
				while ((s = suInput.readLine()) != null) {
					// --end-- is contained in the echoed ---end--- line. Any output line that
					// contains it also stops reading.
					if (s.contains("--end--"))
						break;

					sb.append(s);
					sb.append('\n');
				}

				// Only the stderr bytes available at this moment are read. Bytes that arrive later
				// stay pending, and the next call's first check fails with them.
				if ((l = suError.available()) != 0) {
					while (l > 0) {
						char c = (char)suError.read();
						if (c == -1)
							break;

						sb1.append(c);
						l--;
					}

					sb1.append('\n');
				}
			}

			ret.result = sb.toString().trim();
			ret.error = sb1.toString().trim();
		} catch (Exception e) {
			// The shared fields are cleared so the next call starts a new su, and the error text
			// adds a settings hint.
			ret.result = "";
			suProcess = null;
			suError = null;
			suOutput = null;
			suInput = null;
			ret.error = "Error encountered: " + e.getLocalizedMessage() + "Click on option Settings from top right menu for advanced configuration/troubleshooting.";
		}

		return ret;
	}
}
