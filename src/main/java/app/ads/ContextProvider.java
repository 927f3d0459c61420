/*
 * Factory that builds a new ContextComponent on each get from the current context and version info
 * providers, passing 0 as the third argument.
 */
package app.ads;

import android.content.Context;

public final class ContextProvider implements ValueFactory {

    public final ValueProvider contextProvider;
    public final ValueProvider infoProvider;

    public ContextProvider(ValueProvider contextProvider, ValueProvider infoProvider) {
        this.contextProvider = contextProvider;
        this.infoProvider = infoProvider;
    }

    @Override
    public final ContextComponent get() {
        return new ContextComponent((Context) this.contextProvider.get(), (VersionInfo) this.infoProvider.get(), 0);
    }
}
