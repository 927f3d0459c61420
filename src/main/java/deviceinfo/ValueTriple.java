package deviceinfo;

import java.util.ArrayList;

import ads.StateValue;
import ads.ListenerCallback;
import ads.StateListener;
import ads.StateConstants;

/**
 * Holds the arguments for one StateListener.onStateChange call, in the order (second, third,
 * first).
 */
public final class ValueTriple implements ListenerCallback {
    public Object second;
    public Object third;
    public int first;

    public ValueTriple() {
        second = "unknown";
        third = "unknown";
        first = 1;
    }

    public ValueTriple(final int first, final StateValue second, final StateValue third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
    /**
     * Returns the last line starting with r. Every occurrence of r and every colon is removed,
     * then the result is trimmed. Gives "unknown" when no line matches.
     */
    public String parseValue(final ArrayList < String > responseReader, String r) {
        String result = "unknown";
        for (final String property : responseReader)
            if (property.startsWith(r))
                result = property.replace(r, "").replace(":", "").trim().replaceAll("^\\s+", " ");
        return result;
    }

        @Override
        public final void invoke(final Object o) {
            // second and third must be StateValue instances or null. The no-argument constructor
            // stores strings, which fail this cast.
            final StateListener listener = (StateListener) o;
            final int constant = StateConstants.INITIAL;
            listener.onStateChange((StateValue) this.second, (StateValue) this.third, this.first);
        }
    
}
