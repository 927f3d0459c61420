package app.filebrowser;

/**
 * Output of one command run through the root shell by RootUtils.runRootCommand: standard output
 * in result, standard error in error (empty when the command wrote none).
 */
public final class CommandResult {
    /**
     * Both fields start as "" rather than null, so callers can check their length without a null
     * check.
     */
    public String result = "";
    public String error = "";
}
