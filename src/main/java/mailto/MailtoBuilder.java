package mailto;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a mailto: URI (RFC 6068) for the feedback mail: recipients and header values are
 * percent-encoded. AppUtils.sendFeedbackEmail fills the fields and calls the append methods.
 */
public final class MailtoBuilder {
    public final Context context;
    public final List<String> to = new ArrayList<>();
    public final List<String> cc = new ArrayList<>();
    public final List<String> bcc = new ArrayList<>();
    public String subject;
    public String body;

    public MailtoBuilder(Context context) {
        // A null context is rejected here with a NullPointerException rather than later, when the
        // context is used.
        checkNotNull(context);
        this.context = context;
    }

    /**
     * Returns its argument so the check can be used inline.
     */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException("Argument must not be null");
        }
        return value;
    }

    /** Appends the recipients comma-separated (the part before '?'). */
    public void appendRecipients(StringBuilder mailto, List<String> recipients) {
        for (int i = 0; i < recipients.size(); i++) {
            // Commas go only between entries: [a, b] gives "a,b", and an empty list appends
            // nothing.
            if (i > 0) {
                mailto.append(',');
            }
            mailto.append(encode(recipients.get(i)));
        }
    }

    /**
     * Appends "name=a,b" when there are recipients; wasParameterAdded says whether a '?' was
     * already written. Returns whether a parameter has been written now.
     */
    public boolean appendRecipientParameter(StringBuilder mailto, String name, List<String> recipients, boolean wasParameterAdded) {
        // Nothing is written and the flag is passed through, so the next parameter still picks '?'
        // or '&' correctly.
        if (recipients.isEmpty()) {
            return wasParameterAdded;
        }
        // The first parameter opens the query with '?' and later ones use '&', for example
        // "?cc=a&subject=Hi".
        mailto.append(wasParameterAdded ? '&' : '?').append(name).append('=');
        appendRecipients(mailto, recipients);
        return true;
    }

    /** Appends "name=value" when value is set; see appendRecipientParameter. */
    public boolean appendParameter(StringBuilder mailto, String name, String value, boolean wasParameterAdded) {
        if (value == null) {
            return wasParameterAdded;
        }
        mailto.append(wasParameterAdded ? '&' : '?').append(name).append('=').append(encode(value));
        return true;
    }

    private static String encode(String value) {
        // Only '@' is left unencoded. ',', '&', '=' and '?' inside a value are percent-encoded, so
        // they cannot pass for separators.
        return Uri.encode(value, "@");
    }
}
