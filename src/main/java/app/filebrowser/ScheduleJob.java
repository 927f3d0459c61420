package app.filebrowser;

/**
 * One scheduled job as kept in {@code <data>/schedules/sid=<n>.sch} (see
 * SqliteMasterHelper.readScheduleJobs and scheduleJob). {@code sid} is numeric and is also the
 * alarm's request code; {@code name} is the file name; {@code type} is "batch" or "export".
 */
public final class ScheduleJob {
    /**
     * Kept as a string, but it must parse as an int to serve as the alarm's request code.
     */
    public String sid = "";
    public String name = "";
    public String time = "";
    public String date = "";
    public String database = "";
    public String type = "";
    public String interval = "";
    public String batchFile = "";
    public String query = "";
    public String exportFile = "";
    public String sep = "";
    public String enclosedBy = "";
    public String addColHeader = "";
    public String appendToExportFile = "";
}
