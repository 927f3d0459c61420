/*
 * Immutable holders built from mutable builders. ListenerHolder copies the builder's FixedList
 * reference, and ExtraParams copies a name and value pair. Later changes to a builder's fields do
 * not affect an instance already built, but the list object itself is shared.
 */
package billing;

import billingutil.FixedList;

public final class ListenerHolder {
    public static final class ListenerBuilder {
        public FixedList listener;
    }
    public static final class ExtraParams {
        public final String name;
        public final String value;

        public ExtraParams(ExtraParams.ExtraParamsBuilder extraparamsbuilder) {
            name = extraparamsbuilder.name;
            value = extraparamsbuilder.value;
        }
        public static final class ExtraParamsBuilder {
            public String name;
            public String value;
        }
    }
    public final FixedList listener;

    public ListenerHolder(ListenerHolder.ListenerBuilder builder) {
        listener = builder.listener;
    }
}
