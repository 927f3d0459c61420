package deviceinfo;

/**
 * Lets a report section hand back its collected contents as one text summary.
 */
public interface ReportSection {
    String getSummary();
}
