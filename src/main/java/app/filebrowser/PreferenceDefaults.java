package app.filebrowser;

/**
 * Fixed string values kept as instance fields; several pairs hold equal text.
 */
public final class PreferenceDefaults {

    /**
     * new String gives each field its own object, so == between two fields is false even when the
     * text matches.
     */
    public String pathSeparator = new String("/");

    public String zeroValue = new String("0");

    public String trueValue = new String("true");

    public String defaultValue = new String("default");

    public String twelveValue = new String("12");

    public String emptyValue = new String("");

    public String zeroValueAlt = new String("0");

    public String trueValueAlt = new String("true");

    public String falseValue = new String("false");

    public String falseValueAlt = new String("false");

    public String thirtySixValue = new String("36");

    public String thirtySixValueAlt = new String("36");

    public String falseFlag = new String("false");

    public String falseFlagAlt = new String("false");

    public String zeroCount = new String("0");

    public String falseOption = new String("false");
}
