/*
 * Factory that builds a new SignalStore on each get from the light and background executors, a
 * signal source and a store provider wrapped by CachedProviders.lazy.
 */
package app.ads;

import app.files.FileTasks;
import factory.FileItemFactory;

public final class SignalStoreProvider implements ValueFactory {

    public final ValueProvider itemProvider;
    public final ValueProvider handlerProvider;
    public final ValueProvider signalSourceProvider;
    public final ValueProvider storeProvider;

    public SignalStoreProvider(ValueProvider signalSourceProvider, ValueProvider storeProvider) {
        // itemProvider and handlerProvider are fixed static instances rather than constructor
        // arguments.
        ItemProvider itemProvider = FileItemFactory.itemProvider;
        HandlerProvider handlerProvider = FileTasks.quadHandler;
        this.itemProvider = itemProvider;
        this.handlerProvider = handlerProvider;
        this.signalSourceProvider = signalSourceProvider;
        this.storeProvider = storeProvider;
    }

    @Override
    public final SignalStore get() {
        TaskExecutor lightExecutor = AdExecutors.lightExecutor;
        FileTasks.requireNonNullProvided(lightExecutor);
        TaskExecutor backgroundExecutor = AdExecutors.backgroundExecutor;
        FileTasks.requireNonNullProvided(backgroundExecutor);
        // The signal source provider is cast, so it must be a SignalSourceFactory.
        SignalSource signalSource = ((SignalSourceFactory) this.signalSourceProvider).get();
        // The store provider is wrapped here rather than having its value fetched.
        LazyValue lazyStore = CachedProviders.lazy(ProviderUtil.checked(this.storeProvider));
        return new SignalStore(lightExecutor, backgroundExecutor, signalSource, lazyStore);
    }
}
