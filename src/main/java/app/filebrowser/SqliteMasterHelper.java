/*
 * Static helpers for an app that opens SQLite databases: a key=value settings file, root-level
 * copying of other apps' database files, scheduled jobs, and small UI and file utilities. Settings
 * live in a file named confs in the app's data directory. readLines and findConfigValue feed
 * loadConfig, saveConfig writes every key back through writeLines, and each setter loads the
 * config, changes one field and saves it. To edit another app's database, prepareRootCopy and
 * fixDatabasePermissions first copy it into a temp path owned by this app; after editing,
 * applyRootChange and copyAppDatabase copy it back with the other app's owner, mode and SELinux
 * context, and deleteDatabaseFiles clears the temp files. Scheduled jobs are read from one file
 * per job by readScheduleJobs, registered as alarms by scheduleJob, and summarized in a bounded
 * log by appendScheduleLog.
 */
package app.filebrowser;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.quarelia.filex.R;
import com.quarelia.sqlite.sqlitemasterpro2.ScheduledJobReceiver;

import db.Logger;
import files.FileDeleter;
import files.MountEntry;
import androidx.core.content.PermissionChecker;
import app.util.AppUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The class has no fields, so every config getter reopens and reparses the confs file on each call
 * and nothing is cached between calls.
 */
public final class SqliteMasterHelper {
    /**
     * Reads a text file into a list, one entry per line without line terminators, decoded with the
     * platform default charset. Any exception, including a missing file, is swallowed, so callers
     * get an empty list, or the lines read before the failure, instead of an error; loadConfig and
     * readScheduleJobs rely on this to fall back to their defaults.
     */
    public static ArrayList<String > readLines(String filename)
    {
        ArrayList<String > lines = new ArrayList<String>();
        try {
            InputStream instream = new FileInputStream(filename);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            do
            {
                // readLine returns null at end of stream; that null ends the loop and is never
                // added to the list.
                line = buffreader.readLine();
                if (null != line)
                    lines.add(line);
            } while (null != line);

            instream.close();
        } catch (Exception ignored) {
        }

        return lines;
    }

    /**
     * Opens an e-mail chooser with the given details and the app logs.
     */
    public static void sendLogEmail(String details, Activity activity)
    {
        // The app name becomes the mail subject.
        String s = activity.getString(R.string.app_name);
        // The rotated log and the current log are read from the app's data directory; readFileText
        // returns an empty string for a missing file, so the mail still opens, with empty log
        // sections.
        String oldlog = readFileText(getDataDir(activity) + "/sqlitemaster.log.old");
        String log = readFileText(getDataDir(activity) + "/sqlitemaster.log");
        // The verification notice goes before the caller's details, then the new log and then the
        // old log are appended, in that order.
        details = "\n\nPlease verify the following text before send. The information will be used for crash analysis (if you report) only. Thanks\n\n" + details;
        details += "\n\nlog= <<<new log below>>>\n\n";
        details += log;
        details += "\n\nlog= <<<oold belw>>>\n\n";
        details += oldlog;
        // ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle mail addresses.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:support@mail.example"));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, s);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Details:" + details);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // When nothing can handle the chooser, ActivityNotFoundException is caught and
            // reported with a short toast instead of crashing the activity.
            activity.startActivity(Intent.createChooser(emailIntent, "Send email using..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows busybox missing message.
     */
    public static void showBusyboxMissingDialog(Activity activity) {
        // The positive button hands off to BusyboxInstallListener with the activity and the
        // negative one to CancelListener2; both handlers are defined outside this class.
        AlertDialog.Builder adb = new AlertDialog.Builder(activity);
        adb.setTitle("Error");
        adb.setMessage(
                "Sorry it seems you do not have busybox installed. It is required."
                        + "Click on option Settings from top right menu for advanced configuration/troubleshooting."
        );
        adb.setPositiveButton("Get Busybox", new BusyboxInstallListener(activity));
        adb.setNegativeButton("Cancel", new CancelListener2());
        adb.create().show();
    }

    /**
     * Leaves an empty folder named dirname in the public Downloads directory: any existing folder
     * is deleted first through FileDeleter, then created again. Deletion errors are ignored and
     * the mkdirs result isn't checked, so the method never reports failure.
     */
    public static void createDownloadDir(String dirname)
    {
        String downloadFolderPath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).
                        toString() + "/"+dirname;
        File dir = new File(downloadFolderPath);
        if (dir.exists())
        {
            try {
                FileDeleter.delete(downloadFolderPath);
            } catch (Exception ignored) {
            }
        }
        // mkdirs also creates any missing parent folders.
        dir.mkdirs();
    }

    /**
     * Read-modify-write of the confs file: the whole config is loaded, one field replaced and
     * every key written back, so the other settings keep their values. An empty data directory
     * string makes the call do nothing.
     */
    public static void setAutoSearch(String val, Activity activity)
    {
        String dataDir = SqliteMasterHelper.getDataDir(activity);
        if (dataDir.equals("")) return;
        String configFileName = dataDir + "/confs";
        PreferenceDefaults conf = loadConfig(configFileName);
        conf.chkAutoSearch = val;
        saveConfig(conf, configFileName);
    }


    /**
     * Same read-modify-write as setAutoSearch, changing only notePadFontSize.
     */
    public static void setNotePadFontSize(String size, Activity activity)
    {
        String dataDir = SqliteMasterHelper.getDataDir(activity);
        if (dataDir.equals("")) return;
        String configFileName = dataDir + "/confs";
        PreferenceDefaults conf = loadConfig(configFileName);
        conf.notePadFontSize = size;
        saveConfig(conf, configFileName);
    }

    /**
     * Returns "14" when the data directory string is empty; otherwise the stored value, or
     * loadConfig's default "12" when the key is missing or its value is empty.
     */
    public static String getNotePadFontSize(Activity activity)
    {
        String dataDir = SqliteMasterHelper.getDataDir(activity);
        String configFileName = dataDir + "/confs";
        if (dataDir.equals(""))
        {
            return "14";
        }
        PreferenceDefaults retval = loadConfig(configFileName);
        return retval.notePadFontSize;
    }

    /**
     * Empty string when the data directory is empty, else the stored value or loadConfig's default
     * "0".
     */
    public static String getColExtWidth(Activity activity)
    {
        String dataDir = SqliteMasterHelper.getDataDir(activity);
        String configFileName = dataDir + "/confs";
        if (dataDir.equals(""))
        {
            return "";
        }
        PreferenceDefaults retval = loadConfig(configFileName);
        return retval.tblColExtWidth;
    }

    /**
     * Empty string when the data directory is empty; otherwise the stored value or "default" from
     * loadConfig.
     */
    public static String getTableFontSize(Activity activity)
    {
        String dataDir = SqliteMasterHelper.getDataDir(activity);
        String configFileName = dataDir + "/confs";
        if (dataDir.equals(""))
        {
            return "";
        }
        PreferenceDefaults retval = loadConfig(configFileName);
        return retval.tblFontSize;
    }
    
    /**
     * Only the exact lowercase text "true" counts; "TRUE", "1" or a missing key all give false.
     */
    public static boolean isSortedByPk(Activity activity)
    {
        String dataDir = SqliteMasterHelper.getDataDir(activity);
        String configFileName = dataDir + "/confs";
        if (dataDir.equals(""))
        {
            return false;
        }
        PreferenceDefaults retval = loadConfig(configFileName);
        if (retval.tableDataDisplaySortedByPk.equals("true"))
            return true;
        return false;
    }

    /**
     * Same exact "true" rule as isSortedByPk, applied to fcEnabled.
     */
    public static boolean isFcEnabled(Activity activity)
    {
        String dataDir = SqliteMasterHelper.getDataDir(activity);
        String configFileName = dataDir + "/confs";
        if (dataDir.equals(""))
        {
            return false;
        }
        PreferenceDefaults retval = loadConfig(configFileName);
        if (retval.fcEnabled.equals("true"))
            return true;
        return false;
    }

    /**
     * Same exact "true" rule, applied to rtEnabled.
     */
    public static boolean isRtEnabled(Activity activity)
    {
        String dataDir = SqliteMasterHelper.getDataDir(activity);
        String configFileName = dataDir + "/confs";
        if (dataDir.equals(""))
        {
            return false;
        }
        PreferenceDefaults retval = loadConfig(configFileName);
        if (retval.rtEnabled.equals("true"))
            return true;
        return false;
    }

    /**
     * Takes a Context rather than an Activity, so it resolves the data directory through
     * getDataDirFromContext; otherwise the same exact "true" rule applies.
     */
    public static boolean isViewButtonsEnabled(Context context)
    {
        String dataDir = SqliteMasterHelper.getDataDirFromContext(context);
        String configFileName = dataDir + "/confs";
        if (dataDir.equals(""))
        {
            return false;
        }
        PreferenceDefaults retval = loadConfig(configFileName);
        if (retval.viewButtonsEnabled.equals("true"))
            return true;
        return false;
    }

    /**
     * Allocates a buffer of the file's length and fills it with one read call. Exceptions are
     * printed, not thrown, and the buffer allocated so far is returned.
     */
    public static byte[] readFileBytes(String filename)
    {
        byte[] buffer = new byte[0];
        try {
            File file = new File(filename);
            // A missing file reports length 0, so the buffer is already empty when the open fails,
            // and an empty array comes back.
            buffer = new byte[(int) file.length()];
            FileInputStream f = new FileInputStream(file);
            f.read(buffer);
            f.close();
        }
        catch (FileNotFoundException ex)
        {
            ex.printStackTrace();
        }
        catch (java.io.IOException ex)
        {
            ex.printStackTrace();
        }
        return buffer;
    }

    /**
     * Formats at most len bytes as uppercase two-digit hex with no separators; a null array gives
     * the text "null". Example: {0x0A, 0xFF, 0x01} with len 2 gives "0AFF", and with len 10 gives
     * "0AFF01". The builder capacity len*2+10 is only a sizing hint.
     */
    public static String bytesToHex(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder(len * 2 + 10);
        if (bytes == null)
            sb.append("null");
        else {
            // Clamps to the array length so a len larger than the array never indexes past its
            // end.
            int cnt = bytes.length > len ? len : bytes.length;
            for (int i = 0; i<cnt; i++) {
                // %X on a Byte prints the unsigned value, so a byte of -1 prints as "FF" rather
                // than with a sign.
                sb.append(String.format("%02X", bytes[i]));
            }
        }

        return sb.toString();
    }


    // Returns the part after '=' of the first line containing the key.
    public static String findConfigValue(ArrayList<String> lines, String key, String defaultValue)
    {
        String result = new String(defaultValue);
        int n = lines.size();
        for (int i = 0; i<n; i++)
        {
            // Matching is a case-sensitive substring search over the whole line, value included,
            // so a key that is part of another key's name, or text that appears inside a value,
            // also matches that line.
            if (lines.get(i).contains(key))
            {
                // Everything after the first '=' is returned, e.g. "a=b=c" gives "b=c"; a line
                // with nothing after '=' is skipped and the search goes on.
                String[] values = lines.get(i).split("=", 2);
                if (values.length > 1 && values[1].length() > 0)
                {
                    result = values[1];
                    break;
                }
            }
        }


        return result;
    }

    /**
     * Builds a PreferenceDefaults from the file at filename, using a default for each of the 16
     * keys when the key is absent or has an empty value. A missing file yields all defaults, e.g.
     * tblFontSize "default", notePadFontSize "12" and lastTab "0", while lastfilepath defaults to
     * the external storage root. Values stay strings; callers do any parsing.
     */
    public static PreferenceDefaults loadConfig(String filename)
    {
        PreferenceDefaults config = new PreferenceDefaults();
        ArrayList<String > configValues = new ArrayList<String>();
        ArrayList<String> lines = readLines(filename);
        config.lastFilePath = findConfigValue(lines, "lastfilepath", Environment.getExternalStorageDirectory().toString());
        config.lastTab = findConfigValue(lines, "lastTab", "0");
        config.chkSearchHistory = findConfigValue(lines, "chkSearchHistory", "true");
        config.tblFontSize = findConfigValue(lines, "tblFontSize", "default");
        config.notePadFontSize = findConfigValue(lines, "notePadFontSize", "12");
        config.tblColExtWidth = findConfigValue(lines, "tblColExtWidth", "0");
        config.dbOpenCount = findConfigValue(lines, "dbOpenCount", "0");
        config.chkAutoSearch = findConfigValue(lines, "chkAutoSearch", "true");
        config.chkShowHiddenFiles = findConfigValue(lines, "chkShowHiddenFiles", "false");
        config.fcEnabled = findConfigValue(lines, "fcEnabled", "false");
        config.tblBlobThumbnailWidth = findConfigValue(lines, "tblBlobThumbnailWidth", "36");
        config.tblBlobThumbnailHeight = findConfigValue(lines, "tblBlobThumbnailHeight", "36");
        config.tableDataDisplaySortedByPk = findConfigValue(lines, "tableDataDisplaySortedByPk", "false");
        config.rtEnabled = findConfigValue(lines, "rtEnabled", "false");
        config.cursorWindowSize = findConfigValue(lines, "cursorWindowSize", "0");
        config.viewButtonsEnabled = findConfigValue(lines, "viewButtonsEnabled", "false");
        return config;
    }


    /**
     * Truncates the file (append is false) and rewrites it, writing each entry followed by "\n",
     * so readLines returns the same entries. Returns 1 on success and 0 on any exception.
     */
    public static int writeLines(String filename, ArrayList<String > lines)
    {
        try {
            int sz = lines.size();
            FileOutputStream fOut = new FileOutputStream(filename, false);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            for (int i = 0; i<sz; i++) {
                osw.append(lines.get(i) + "\n");
            }
            osw.close();
            fOut.close();

        } catch (Exception e)  {
            return 0;
        }
        return 1;
    }

    /**
     * Writes all 16 keys as key=value lines in a fixed order, replacing the whole file. A value
     * holding '=' survives a round trip because findConfigValue splits only at the first '='. An
     * empty value is written as "key=" and reads back as loadConfig's default, e.g. an empty
     * cursorWindowSize returns as "0".
     */
    public static void saveConfig(PreferenceDefaults conf, String filename)
    {
        ArrayList<String > configValues = new ArrayList<String>();
        // chkSearchHistory and chkShowHiddenFiles are both loaded and written here.
        configValues.add("lastfilepath=" + conf.lastFilePath);
        configValues.add("lastTab=" + conf.lastTab);
        configValues.add("chkSearchHistory=" + conf.chkSearchHistory);
        configValues.add("tblFontSize=" + conf.tblFontSize);
        configValues.add("notePadFontSize=" + conf.notePadFontSize);
        configValues.add("tblColExtWidth=" + conf.tblColExtWidth);
        configValues.add("dbOpenCount=" + conf.dbOpenCount);
        configValues.add("chkAutoSearch=" + conf.chkAutoSearch);
        configValues.add("chkShowHiddenFiles=" + conf.chkShowHiddenFiles);
        configValues.add("fcEnabled=" + conf.fcEnabled);
        configValues.add("tblBlobThumbnailWidth=" + conf.tblBlobThumbnailWidth);
        configValues.add("tblBlobThumbnailHeight=" + conf.tblBlobThumbnailHeight);
        configValues.add("tableDataDisplaySortedByPk=" + conf.tableDataDisplaySortedByPk);
        configValues.add("rtEnabled=" + conf.rtEnabled);
        configValues.add("cursorWindowSize=" + conf.cursorWindowSize);
        configValues.add("viewButtonsEnabled=" + conf.viewButtonsEnabled);
        SqliteMasterHelper.writeLines(filename, configValues);
    }

    /**
     * Returns "default" when the data directory is empty or the stored value is empty; a missing
     * key instead yields loadConfig's default "0".
     */
    public static String getCursorWindowSize(Context context)
    {
        String dataDir = SqliteMasterHelper.getDataDirFromContext(context);
        String configFileName = dataDir + "/confs";
        if (dataDir.equals(""))
        {
            return "default";
        }
        PreferenceDefaults retval = loadConfig(configFileName);
        if (retval.cursorWindowSize.equals(""))
            return "default";
        return retval.cursorWindowSize;
    }

    /**
     * Maps "default" to 0 and otherwise parses the text as an int: "0" gives 0 and "2048" gives
     * 2048, while non-numeric text throws NumberFormatException to the caller.
     */
    public static int getCursorWindowSizeValue(Context context)
    {
        String szStr = getCursorWindowSize(context);
        if (szStr.equals("default"))
            return 0;
        else
            return Integer.parseInt(szStr);
    }

    /**
     * Falls back to "36" when the data directory is empty and, through loadConfig, when the key is
     * missing.
     */
    public static String getBlobThumbnailWidth(Activity activity)
    {
        String dataDir = SqliteMasterHelper.getDataDir(activity);
        String configFileName = dataDir + "/confs";
        if (dataDir.equals(""))
        {
            return "36";
        }
        PreferenceDefaults retval = loadConfig(configFileName);
        return retval.tblBlobThumbnailWidth;
    }

    /**
     * Same fallback to "36" as getBlobThumbnailWidth, for the height key.
     */
    public static String getBlobThumbnailHeight(Activity activity)
    {
        String dataDir = SqliteMasterHelper.getDataDir(activity);
        String configFileName = dataDir + "/confs";
        if (dataDir.equals(""))
        {
            return "36";
        }
        PreferenceDefaults retval = loadConfig(configFileName);
        return retval.tblBlobThumbnailHeight;
    }


    /**
     * Joins year, month and day with '-'; year and month below 10 get one leading zero, the day
     * never does. Example: (5, 3, 7) gives "05-03-7". Values are printed as passed, so a
     * zero-based month stays zero-based here.
     */
    public static String formatDate(int year, int month, int day)
    {
        String sYear;
        String sMonth;
        String sDay;
        if (year < 10)
            sYear = "0"+year;
        else
            sYear = ""+year;
        if (month < 10)
            sMonth = "0"+month;
        else
            sMonth = ""+month;
        sDay = ""+day;
        return sYear + "-" + sMonth + "-" + sDay;
    }

    /**
     * Pads each part below 10 to two digits and joins them with ':', so (9, 5, 30) gives
     * "09:05:30"; parts of 10 or more are printed as they are.
     */
    public static String formatTime(int hour, int mins, int seconds)
    {
        String sHour;
        String sMins;
        String sSecs;
        if (hour < 10)
            sHour = "0"+hour;
        else
            sHour = ""+hour;
        if (mins < 10)
            sMins = "0"+mins;
        else
            sMins = ""+mins;
        if (seconds < 10)
            sSecs = "0"+seconds;
        else
            sSecs = ""+seconds;
        return sHour + ":" + sMins+":"+sSecs;
    }



    /**
     * Registers an RTC_WAKEUP alarm that broadcasts the job's details to ScheduledJobReceiver,
     * then appends a summary line to the schedule log. An inMillis of 0 gives a one-shot alarm;
     * any other value repeats with that period in milliseconds. The Bounds argument carries the
     * trigger date and time in its fields, as read below.
     */
    public static void scheduleJob(Context context, long inMillis, Bounds time, ScheduleJob job)
    {
        AlarmManager alarmManager =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent scheduledIntent = new Intent(context, ScheduledJobReceiver.class);
        scheduledIntent.putExtra("sid", job.sid);
        scheduledIntent.putExtra("name", job.name);
        scheduledIntent.putExtra("type", job.type);
        scheduledIntent.putExtra("interval", job.interval);
        scheduledIntent.putExtra("database", job.database);
        // Batch jobs carry only the batch file; every other type carries the query and export
        // options as extras, mirroring how readScheduleJobs reads them.
        if (job.type.equals("batch"))
            scheduledIntent.putExtra("batchfile", job.batchFile);
        else
        {
            scheduledIntent.putExtra("query", job.query);
            scheduledIntent.putExtra("exportfile", job.exportFile);
            scheduledIntent.putExtra("sep", job.sep);
            scheduledIntent.putExtra("enclosedby", job.enclosedBy);
            scheduledIntent.putExtra("addcolheader", job.addColHeader);
            scheduledIntent.putExtra("appendtoexportfile", job.appendToExportFile);
        }
        // The job's sid, parsed as an int, is the request code, so each sid owns one pending
        // broadcast; FLAG_CANCEL_CURRENT cancels an earlier one for the same sid and replaces it
        // with these extras. A non-numeric sid throws NumberFormatException before anything is
        // scheduled. FLAG_IMMUTABLE keeps the extras from being changed by whoever fires the
        // intent.
        PendingIntent operation = PendingIntent.getBroadcast(
                /* context = */ context,
                /* requestCode = */ Integer.parseInt(job.sid),
                /* intent = */ scheduledIntent,
                /* flags = */ PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The calendar starts from the current time, so fields not set below, such as
        // milliseconds, keep the present value. The call passes right as year, top as month
        // (zero-based in Calendar), left as day of month, bottom as hour of day, width as minute,
        // and zero seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(time.right, time.top, time.left, time.bottom, time.width, 00);
        calendar.set(Calendar.HOUR_OF_DAY, time.bottom);
        calendar.set(Calendar.MINUTE, time.width);
// Schedule the alarm!
        if (inMillis == 0) {
            // When the trigger time is already in the past, AlarmManager delivers the alarm right
            // away.
            alarmManager.set(AlarmManager.RTC_WAKEUP, /* trigger time = */calendar.getTimeInMillis(), operation);
        }
        else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, /* trigger time = */calendar.getTimeInMillis(), /* interval = */inMillis, operation);
        }

        String logMsg = "Scheduling job: " + job.name + ", type=" + job.type + ", database=" + job.database;
        if (job.type.equals("batch"))
        {
            logMsg+= ", batchfile="+job.batchFile;
        }
        else
        {
            logMsg+=", exportfile="+job.exportFile;
        }


        // The month is stored zero-based, so it is shown plus one.
        String fmtDate = formatDate(time.left, time.top, time.right);
        // The log date is built from left, top and right, and the middle part is raised by one;
        // e.g. fmtDate "07-02-9" logs "07-3-9", since the int parse drops the leading zero.
        String[] logDate = fmtDate.split("-");
        String dateStr = "";
        if (logDate.length >= 3)
            dateStr = logDate[0] + "-" + (Integer.parseInt(logDate[1]) + 1) + "-" + logDate[2];
        // The logged time uses bottom, width and height as hours, minutes and seconds.
        logMsg+=", date="+dateStr+" "+formatTime(time.bottom, time.width, time.height);
        if (inMillis == 0)
        {
            logMsg+=", interval=Onetime";
        }
        else if (inMillis == AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15)
        {
            logMsg+=", interval=EveryMinute/"+inMillis;
        }
        else if (inMillis == AlarmManager.INTERVAL_FIFTEEN_MINUTES / 3)
        {
            logMsg+=", interval=Every5Minute/"+inMillis;
        }
        else if (inMillis == AlarmManager.INTERVAL_HOUR)
        {
            logMsg+=", interval=Hourly/"+inMillis;
        }
        else if (inMillis == AlarmManager.INTERVAL_DAY)
        {
            logMsg+=", interval=Daily/"+inMillis;
        }

        if (job.type.equals("export"))
        {
            // Only the first 20 characters of an export query are logged; shorter queries are
            // logged whole.
            logMsg+=", query="+job.query.substring(0, job.query.length() > 20 ? 20 : job.query.length());
        }

        appendScheduleLog(context, logMsg);
    }

    /**
     * Treats each file in the directory as one job, named after the file and parsed as key=value
     * lines with findConfigValue. A missing path, a non-directory or an empty listing gives an
     * empty list. The order follows File.list, which guarantees no particular order.
     */
    public static ArrayList<ScheduleJob> readScheduleJobs(String schedJobsDir)
    {
        ArrayList<ScheduleJob> jobs = new ArrayList<ScheduleJob>();
        jobs.clear();

        File sjdir = new File(schedJobsDir);
        if (!sjdir.isDirectory())
        {
            return jobs;
        }

        String[] filesList = sjdir.list();
        if (filesList == null || filesList.length==0)
        {
            return jobs;
        }

        for (int i = 0; i<filesList.length; i++) {
            ScheduleJob sc = new ScheduleJob();
            ArrayList<String > configValues = new ArrayList<String>();
            ArrayList<String> lines = readLines(schedJobsDir+"/"+filesList[i]);
            sc.name = filesList[i];
            sc.sid = findConfigValue(lines, "sid", "0");
            sc.time = findConfigValue(lines, "time", "");
            sc.date = findConfigValue(lines, "date", "");
            sc.database = findConfigValue(lines, "database", "");
            sc.type = findConfigValue(lines, "type", "");
            sc.interval = findConfigValue(lines, "interval", "0");
            // As in scheduleJob, "batch" reads only batchfile and every other type reads the
            // export settings, leaving the other branch's fields as ScheduleJob sets them.
            // appendtoexportfile defaults to "," while the other export fields default to empty.
            if (sc.type.equals("batch")) {
                sc.batchFile = findConfigValue(lines, "batchfile", "");
            }
            else {
                sc.exportFile = findConfigValue(lines, "exportfile", "");
                sc.query = findConfigValue(lines, "query", "");
                sc.sep = findConfigValue(lines, "sep", "");
                sc.enclosedBy = findConfigValue(lines, "enclosedby", "");
                sc.addColHeader = findConfigValue(lines, "addcolheader", "");
                sc.appendToExportFile = findConfigValue(lines, "appendtoexportfile", ",");
            }
            jobs.add(sc);
        }

        return jobs;
    }

    /**
     * Keeps log.txt in the data directory bounded: each entry starts with Date.toString() and the
     * sqlitemaster_sch_tag marker, followed by the message.
     */
    public static void appendScheduleLog(Context context, String message)
    {
        String dataDir = SqliteMasterHelper.getDataDirFromContext(context);
        ArrayList<String> lines = readLines(dataDir+"/log.txt");
        // Only one line is dropped per call, so the file holds at most 101 lines: 101 lines drop
        // to 100 and grow back to 101, while 100 lines skip the drop and reach 101.
        if (lines.size() > 100)
        {
            lines.remove(0);
        }
        Date dt = new Date();
        lines.add(dt.toString() + " sqlitemaster_sch_tag "+message);
        // The whole list is written back, replacing the file, so the dropped oldest line is gone
        // from disk.
        writeLines(dataDir+"/log.txt", lines);
    }

    /**
     * Chooses the temp database name from the edition reported by AppUtils.isProVersion.
     */
    public static String getTempDbName(Activity activity)
    {
        return isFreeVersion(activity) ? "sqlmasterlighttmp" : "sqlmasterpro2tmp";
    }

    /**
     * Looks up this package's ApplicationInfo to get its private data directory; on
     * NameNotFoundException it shows the message in a long toast and returns null rather than an
     * empty string.
     */
    public static String getDataDirFromContext(Context context)
    {
        String packagename = context.getPackageName();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().
                    getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
        return applicationInfo.dataDir;
    }

    /**
     * Same lookup as getDataDirFromContext, but through the activity's application context and
     * package manager.
     */
    public static String getDataDir(Activity activity)
    {
        String packagename = activity.getApplicationContext().getPackageName();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = activity.getPackageManager().
                    getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
        return applicationInfo.dataDir;
    }

    /**
     * If a file named "myfile" exists in this app's data directory, its owner/group and SELinux
     * context are read and become the identity given to the copied database; without that file
     * both stay empty strings. The copy itself is delegated to fixDatabasePermissions. An empty
     * listing stops early and returns a description string instead of an empty one, which callers
     * can treat as an error; func only prefixes log lines.
     */
    public static String prepareRootCopy(String appdatabasepath, String tempdb,  Activity activity, String func)
    {
        String mydatadir = activity.getApplicationInfo().dataDir;
        String myappls, myuid, myse;
        myuid = "";
        myse = "";
        
        File myFile = new File(mydatadir + "/" + "myfile");
        if (myFile.exists()) {
            myappls = RootUtils.getLsOutput(activity, mydatadir + "/" + "myfile");
            Logger.log(func + " myappls=" + myappls);
            if (myappls.equals("")) {
                Toast.makeText(activity, "Sorry error encountered during running busybox command(ls -la). Please retry", Toast.LENGTH_LONG).show();
                return "busybox ls -la gave no output";
            }

            // The owner/group is extracted from that listing by RootUtils.getOwnerGroup; an empty
            // result shows a toast, and the method goes on to the SE context lookup.
            myuid = RootUtils.getOwnerGroup(myappls);
            Logger.log(func + " myuid=" + myuid);
            if (myuid.equals("")) {
                Toast.makeText(activity, "Sorry error encountered during running busybox command(get mod). Please retry", Toast.LENGTH_LONG).show();

            }
            myse = RootUtils.getSeContext(activity, mydatadir + "/" + "myfile");
        }

        return fixDatabasePermissions(appdatabasepath, tempdb, myuid, activity, myse);
    }

    // Copies the other app's database to the temp path and gives it this app's owner, mode and SELinux context.
    public static String fixDatabasePermissions(String appdatabasepath, String tempdbname, String myuid,  Activity activity, String myse)
    {
        // Steps run in the order copy, chown to myuid, chmod 666, set SE context. Each failure
        // logs, toasts and returns its message; once the copy exists, a later failure also removes
        // it, so no partly prepared temp file is left. An empty string means success.
        Logger.log(String.format("\n\ncpdb:appdb=%s\ntempdb=%s\nmyuid=%s\n\n", appdatabasepath, tempdbname, myuid));
        String errMsg;
        String tplFileLs = RootUtils.getLsOutput(activity, appdatabasepath);
        if (tplFileLs != null)
        {
            Logger.log("cpdb:" + tplFileLs);
        }
        errMsg = RootUtils.copyDbFile(appdatabasepath, tempdbname);
        if (!errMsg.equals(""))
        {
            Logger.log("cpdb: "+tempdbname+" "+errMsg);
            Toast.makeText(activity, "Error encountered: " + errMsg, Toast.LENGTH_LONG).show();
            return errMsg;
        }
        errMsg = RootUtils.changeOwner(tempdbname, myuid);
        if (!errMsg.equals(""))
        {
            Logger.log(String.format("cpdb: tempdb=%s myuid=%s %s", tempdbname, myuid, errMsg));
            Toast.makeText(activity, "Error encountered(chown): for " + tempdbname + " with " + myuid + " " + errMsg, Toast.LENGTH_LONG).show();
            RootUtils.removeRecursive(tempdbname);
            return errMsg;
        }

        errMsg = RootUtils.changePermission(tempdbname, "666");
        if (!errMsg.equals(""))
        {
            Logger.log("cpdb: "+tempdbname+" "+errMsg);
            Toast.makeText(activity, "Error encountered(chmod): " + tempdbname + " " + errMsg, Toast.LENGTH_LONG).show();
            RootUtils.removeRecursive(tempdbname);
            return errMsg;
        }

        errMsg = RootUtils.setSeContext(tempdbname, myse);
        if (!errMsg.equals(""))
        {
            Logger.log("cpdb: sectx: "+tempdbname+" "+errMsg);
            Toast.makeText(activity, "Error encountered(chcon): for " + tempdbname + " " + errMsg, Toast.LENGTH_LONG).show();
            RootUtils.removeRecursive(tempdbname);
            return errMsg;
        }
        // Names ending in .xml, .prop, .txt or .csv are handled as plain files; anything else is
        // treated as SQLite, whose -journal, -shm and -wal side files are copied with the same
        // owner and context and mode u=rw,g=rw. Their results are overwritten rather than
        // returned, so a database with no side files still succeeds.
        if (!(tempdbname.endsWith(".xml") || tempdbname.endsWith(".prop") || tempdbname.endsWith(".txt") || tempdbname.endsWith(".csv")))
        {
            errMsg = RootUtils.copyDbFile(appdatabasepath + "-journal", tempdbname + "-journal");
            errMsg = RootUtils.changeOwner(tempdbname + "-journal", myuid);
            errMsg = RootUtils.changePermission(tempdbname + "-journal", "u=rw,g=rw");
            errMsg = RootUtils.setSeContext(tempdbname + "-journal", myse);

            errMsg = RootUtils.copyDbFile(appdatabasepath + "-shm", tempdbname + "-shm");
            errMsg = RootUtils.changeOwner(tempdbname + "-shm", myuid);
            errMsg = RootUtils.changePermission(tempdbname + "-shm", "u=rw,g=rw");
            errMsg = RootUtils.setSeContext(tempdbname + "-shm", myse);

            errMsg = RootUtils.copyDbFile(appdatabasepath + "-wal", tempdbname + "-wal");
            errMsg = RootUtils.changeOwner(tempdbname + "-wal", myuid);
            errMsg = RootUtils.changePermission(tempdbname + "-wal", "u=rw,g=rw");
            errMsg = RootUtils.setSeContext(tempdbname + "-wal", myse);
        }

        return "";
    }



    /**
     * Writes an edited temp copy back over another app's file. It first records the target's
     * owner/group and mode from its listing, then tries copyAppDatabase up to COPY_ATTEMPTS times,
     * one second apart. If every attempt fails, it writes the temp copy to the target path plus
     * "-bak" instead. Outcomes are reported through toasts and the log, not returned.
     */
    public static void applyRootChange(String appdatabasepath, String tempdb,  Activity activity, String func)
    {
        // Paths under /system need a writable mount: the first /system entry whose options start
        // with "ro" is remounted read-write. Errors while reading mounts or remounting are logged
        // and toasted, and the method still continues.
        if (appdatabasepath.startsWith("/system"))
        {
            try {
                List<MountEntry> mounts = MountEntry.getMounts();
                for (int i = 0; i < mounts.size(); i++) {
                    MountEntry me = mounts.get(i);
                    if (me.mountPoint.equals("/system") && me.options.startsWith("ro")) {
                        RootUtils.remountReadWrite(me.mountPoint);
                        Logger.log(func + "Remounted /system as rw");
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.log(func + e.getLocalizedMessage());
                Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }


        String otherappls = RootUtils.getLsOutput(activity, appdatabasepath);
        Logger.log(func+" root otherappls="+otherappls);
        if (otherappls.equals(""))
        {
            Toast.makeText(activity, "Sorry error encountered during running busybox command(ls -la). Please retry", Toast.LENGTH_LONG).show();
            return;
        }

        String  otheraoouid = RootUtils.getOwnerGroup(otherappls);
        Logger.log(func+" root storage otheraoouid="+otheraoouid);
        if (otheraoouid.equals(""))
        {
            Toast.makeText(activity, "Sorry error encountered during running busybox command(get app user uid). Please retry", Toast.LENGTH_LONG).show();
            return;
        }

        int i;

        // Turns the "ls -la" mode column into a chmod argument.
        String otherappmod;
        if (!otherappls.equals(""))
        {
            // Example: a listing starting "-rw-rw---- ..." yields "u=rw-,g=rw-,o=---", since
            // character 0, the file type, is skipped. The line needs at least two
            // whitespace-separated fields and a mode of at least 10 characters, otherwise the mode
            // stays empty and the method stops below.
            String[] strSplits = otherappls.split("\\s+");
            String origmode = "";
            if (strSplits.length > 1)
                origmode = strSplits[0];
            if (origmode.length() >= 10) {
                otherappmod = "u=" + origmode.charAt(1) + origmode.charAt(2) + origmode.charAt(3);
                otherappmod += ",g=" + origmode.charAt(4) + origmode.charAt(5) + origmode.charAt(6);
                otherappmod += ",o=" + origmode.charAt(7) + origmode.charAt(8) + origmode.charAt(9);
            }
            else
                otherappmod = "";
        }
        else
            otherappmod = "";
        Logger.log(func+" root hotapp otherappmod="+otherappmod);
        if (otherappmod.equals(""))
        {
            Toast.makeText(activity, "Sorry error encountered during running busybox command(get app mod). Please retry", Toast.LENGTH_LONG).show();
            return;
        }

        int COPY_ATTEMPTS = 2;
        // Each failed attempt sleeps 1000 ms before the loop moves on, including the last one; an
        // interrupt during the sleep is ignored.
        for (i = 0; i<COPY_ATTEMPTS; i++)
        {

            String errStatus = copyAppDatabase(appdatabasepath, tempdb, otheraoouid, otherappmod, activity);
            if (errStatus.equals(""))
            {
                // For SQLite files the target's journal, shm and wal files are deleted once the
                // main file is replaced, so side data left from the app's earlier state isn't
                // paired with the new main file.
                if (!(tempdb.endsWith(".xml") || tempdb.endsWith(".prop") || tempdb.endsWith(".txt") || tempdb.endsWith(".csv")))
                {
                    RootUtils.removeRecursive(appdatabasepath + "-journal");
                    RootUtils.removeRecursive(appdatabasepath + "-shm");
                    RootUtils.removeRecursive(appdatabasepath + "-wal");
                }
                // Removes the temp copy, its side files and the whole temp database directory.
                deleteDatabaseFiles(tempdb, activity);
                Logger.log("Attempt " +(i+1) + " Changes applied to the app database. You may need to restart that particular app or restart your device to see the changes. You can use a task manager to kill that running process and start it again");
                Toast.makeText(activity, "Attempt " +(i+1) + " Changes applied to the app database. You may need to restart that particular app or restart your device to see the changes. You can use a task manager to kill that running process and start it again", Toast.LENGTH_LONG).show();
                break;
            }
            else
            {
                String msg = "Changed were not appplied due to err="+errStatus+". Attempt "+(i+1)+" failed. It will be retried "+COPY_ATTEMPTS+" times";
                Logger.log(msg);
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                try {
                    Thread.sleep(1000);
                }
                catch (InterruptedException ex) {

                }

            }
        }
        // Reached only when no attempt succeeded, because a success breaks out while i is still
        // below COPY_ATTEMPTS.
        if (i ==COPY_ATTEMPTS) // all attempts finished
        {
            // could not save
            Logger.log("Sorry: all attempts were unsuccesful to save the change, I will try to create a backup file with suffix -bak of the original file. You can use a busybox in command line shell to copy back the file to its original name");
            Toast.makeText(activity, "Sorry: all attempts were unsuccesful to save the change, I will try to create a backup file with suffix -bak of the original file. You can use a busybox in command line shell to copy back the file to its original name", Toast.LENGTH_LONG).show();

            // The fallback copy gets the same owner and mode as the original, so the -bak file
            // already matches them.
            String errStatus = copyAppDatabase(appdatabasepath+"-bak", tempdb, otheraoouid, otherappmod, activity);
            if (!errStatus.equals("")) {
                Logger.log("Backup attempt of the file failed as well");
                Toast.makeText(activity, "Backup attempt of the file failed as well", Toast.LENGTH_LONG).show();
            }
            else
            {
                Logger.log("We success fully copied the file as backup file. Please use a root editor and rename the file to the original file name");
                Toast.makeText(activity, "We success fully copied the file as backup file. Please use a root editor and rename the file to the original file name", Toast.LENGTH_LONG).show();
            }

            // Any side files next to the -bak path are removed, and the temp files are deleted
            // whether or not the backup copy worked.
            if (!(appdatabasepath.endsWith(".xml") || appdatabasepath.endsWith(".prop") || appdatabasepath.endsWith(".txt") || appdatabasepath.endsWith(".csv")))
            {
                RootUtils.removeRecursive(appdatabasepath + "-bak" + "-journal");
                RootUtils.removeRecursive(appdatabasepath + "-bak" + "-shm");
                RootUtils.removeRecursive(appdatabasepath + "-bak" + "-wal");
            }
            deleteDatabaseFiles(tempdb, activity);
        }
    }

    // Copies the edited temp database back and restores the other app's owner, mode and SELinux context.
    public static String copyAppDatabase(String appdatabasepath, String tempdbname, String otheraoouid, String otherappmod, Activity activity)
    {
        Logger.log(String.format("\n\ncappdir=>>\nappdb=%s\ntempdb=%s\nothera" +
                        "oouid=%s\notherappmod=%s\n\n",
                appdatabasepath, tempdbname, otheraoouid, otherappmod));

        String errMsg;

        // The target's SELinux context is read before the copy overwrites the file, so the same
        // context can be applied again afterwards.
        String myse = RootUtils.getSeContext(activity, appdatabasepath);
        Logger.log("capp: tempdb="+tempdbname+" myse="+myse);

        // Steps run copy, chown, chmod, chcon; the first failure is logged, toasted and returned
        // without undoing earlier steps. An empty string means every step succeeded.
        errMsg = RootUtils.copyDbFile(tempdbname, appdatabasepath);
        Logger.log("capp: tempdb="+tempdbname+", appdb="+appdatabasepath);
        if (!errMsg.equals(""))
        {
            Logger.log("capp: " + errMsg);
            Toast.makeText(activity, "Error encountered: " + errMsg, Toast.LENGTH_LONG).show();
            return errMsg;
        }

        errMsg = RootUtils.changeOwner(appdatabasepath, otheraoouid);

        Logger.log("capp: otheraoouid="+otheraoouid+", appdb="+appdatabasepath);
        if (!errMsg.equals(""))
        {
            Logger.log("capp: " + errMsg);
            Toast.makeText(activity, "Error encountered: " + errMsg, Toast.LENGTH_LONG).show();
            return errMsg;
        }

        errMsg = RootUtils.changePermission(appdatabasepath, otherappmod);
        Logger.log("capp: otherappmod="+otherappmod+", appdb="+appdatabasepath);
        if (!errMsg.equals(""))
        {
            Logger.log("capp: " + errMsg);
            Toast.makeText(activity, "Error encountered: " + errMsg, Toast.LENGTH_LONG).show();
            return errMsg;
        }

        errMsg = RootUtils.setSeContext(appdatabasepath, myse);
        if (!errMsg.equals(""))
        {
            Logger.log("capp: sectx: "+appdatabasepath+" "+errMsg);
            Toast.makeText(activity, "Error encountered(chcon): for " + appdatabasepath + " " + errMsg, Toast.LENGTH_LONG).show();
            return errMsg;
        }

        return "";
    }

    /**
     * Only builds a path in the public Downloads directory; nothing is created or checked.
     */
    public static String getDownloadPath(String filename)
    {
        String downloadFolderPath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).
                        toString() + "/"+filename;
        return downloadFolderPath;
    }

    /**
     * The returned path ends in "/" so callers can append a file name directly;
     * deleteDatabaseFiles removes this whole directory.
     */
    public static String getTempDatabaseDir(Activity activity)
    {
        String dataDir = activity.getApplicationInfo().dataDir;
        return dataDir+"/databases/temp/";
    }

    /**
     * Removes the file, its SQLite side files unless the name ends in .xml, .prop, .txt or .csv,
     * and then the entire temp database directory, so any other temp copies there go too.
     */
    public static void deleteDatabaseFiles(String filename, Activity activity)
    {
        RootUtils.removeRecursive(filename);
        if (!(filename.endsWith(".xml") || filename.endsWith(".prop") || filename.endsWith(".txt") || filename.endsWith(".csv")))
        {
            RootUtils.removeRecursive(filename + "-journal");
            RootUtils.removeRecursive(filename + "-shm");
            RootUtils.removeRecursive(filename + "-wal");
        }
        RootUtils.removeRecursive(getTempDatabaseDir(activity));
    }

    public static boolean isFreeVersion(Context context)
    {
        // Simply the inverse of AppUtils.isProVersion.
        return !AppUtils.isProVersion(context);
    }

    /**
     * Blocks clicks on the view for 1000 ms by making it unclickable and posting a re-enable on
     * the view's handler. A view that is already unclickable is left alone, so repeated calls
     * don't queue extra re-enables and a view disabled elsewhere isn't switched back on here.
     */
    public static void debounceClick(final View view)
    {
        if (!view.isClickable())
            return;

        view.setClickable(false);
        view.postDelayed(new Runnable() {
            public void run() {
                view.setClickable(true);
            }
        }, 1000L);
    }

    /** Hides the soft keyboard shown for the window that holds the view. */
    public static void hideKeyboard(View view)
    {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null; in that case the call does nothing.
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns this package's versionName, or null after a toast if the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Encodes each UTF-16 char as lowercase hex, at least two digits and no separator: "Az" gives
     * "417a". Chars above 0xFF produce more digits, e.g. '€' (0x20AC) gives "20ac", so the width
     * per char varies.
     */
    public static String toHexChars(String data) {
        StringBuilder sb = new StringBuilder(200);
        for (char c : data.toCharArray()) {
            sb.append(String.format("%02x", (int) c));
        }
        return sb.toString();
    }

    /**
     * Returns the right edge of the text's tight bounds, left offset plus width, which equals
     * bounds.right; glyphs that start right of the origin make it larger than width() alone.
     */
    public static int measureTextWidth(final String text, final Paint paint) {
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.left + bounds.width();
    }

    // External paths count as accessible once storage permission is granted; others must be readable.
    public static boolean canAccessFile(final String filePath, final Activity activity) {
        final File fd = new File(filePath);
        boolean externalPath = false;
        if (filePath.startsWith("/mnt") || filePath.startsWith("/storage")) {
            externalPath = true;
        }
        if (externalPath && PermissionChecker.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PermissionChecker.PERMISSION_GRANTED) {
            return true;
        }
        // Any other path, or an external path without that permission, falls through to
        // File.canRead, which is false for a missing file.
        return fd.canRead();
    }

    /**
     * Returns the whole file with "\n" after every line, including the last, so a file without a
     * trailing newline gains one and CRLF line ends become "\n". A missing or unreadable file
     * gives an empty string because exceptions are swallowed.
     */
    public static String readFileText(String filename)
    {
        String s = new String("");
        try {
            InputStream instream = new FileInputStream(filename);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            ArrayList<String> as = new ArrayList<String>();
            do
            {
                line = buffreader.readLine();
                // The terminating null is added too; the join below skips it.
                as.add(line);
            } while (null != line);

            for (int i = 0; i<as.size(); i++)
            {
                if (as.get(i) != null) {
                    s += as.get(i);
                    s += "\n";
                }
            }
            instream.close();
        } catch (Exception ignored) {
        }

        return s;
    }

    /**
     * Sizes the buffer from available() and decodes it with the platform default charset after a
     * single read. IOException, including a missing file, propagates to the caller, unlike
     * readFileText.
     */
    public static String readFileString(final String filePath) throws IOException {
        final FileInputStream fis = new FileInputStream(filePath);
        final byte[] buffer = new byte[fis.available()];
        fis.read(buffer);
        fis.close();
        return new String(buffer);
    }

    public static String buildErrorMessage(final String errorMsg) {
        // Adds advice to change the cursor window size setting, the one getCursorWindowSize reads,
        // after the given message.
        return "Error - " + errorMsg + ". Please go to settings and set appropriate cursor window size.";
    }

    /**
     * A single OK button dismisses the dialog and, when finishOnOk is true, also finishes the
     * activity. The dialog is cancelable, so the back key dismisses it without finishing the
     * activity even when finishOnOk is set.
     */
    public static void showAlertDialog(final String title, final String message, Activity activity, final boolean finishOnOk) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // This setButton overload binds the positive button.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public final void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                if (finishOnOk) {
                    activity.finish();
                }
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Resolves attr in the theme, following references because resolveRefs is true, and returns
     * the raw data field, e.g. a color int for a color attribute. If the attribute isn't defined,
     * the fresh TypedValue keeps data 0, which is returned.
     */
    public static int resolveThemeValue(final Resources.Theme theme, final int attr) {
        final TypedValue value = new TypedValue();
        theme.resolveAttribute(attr, value, true);
        return value.data;
    }

    /**
     * Creates or overwrites the file with data; an IOException is printed, not thrown.
     */
    public static void writeBytesToFile(final byte[] data, final String filePath) {
        try {
            final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
            bos.write(data);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams an asset to destinationFilename in 1024-byte chunks, overwriting any existing file.
     * Returns true on success; any IOException, such as a missing asset or an unwritable
     * destination, is logged under the "SqliteMaster" tag and gives false.
     */
    public static boolean copyAsset(Context context, String sourceFilename, String destinationFilename)
    {
        AssetManager assetManager = context.getAssets();

        try {
            InputStream in = assetManager.open(sourceFilename);
            File outFile = new File(destinationFilename);
            OutputStream out = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int len;
            // "> 0" works as the end test because read with a non-empty buffer returns at least
            // one byte or -1 at end of stream.
            while((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.flush();
            out.close();
        } catch (IOException e) {
            Log.e("SqliteMaster", "Failed to copy file: "+sourceFilename, e);
            return false;
        }
        Log.i("SqliteMaster", "Copy success: "+sourceFilename);
        return true;
    }
}
