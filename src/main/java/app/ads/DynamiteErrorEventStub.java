/*
 * Binder stub that handles transaction code 1 by logging an EarlyFlagAccessError and replying with
 * no exception; any other code returns false as unhandled.
 */
package app.ads;

import android.os.Parcel;

public final class DynamiteErrorEventStub extends BinderStub {
    @Override
    public final boolean dispatch(int i, Parcel parcel, Parcel parcel2) {
        if (i == 1) {
            runtime.AdRuntime.instance.errorReporter.logException(new EarlyFlagAccessError(), "FlagsAccessedBeforeInitialized");
            parcel2.writeNoException();
            return true;
        }
        return false;
    }

    public DynamiteErrorEventStub() {
        super("com.google.android.gms.ads.internal.report.IDynamiteErrorEventListener");
    }
}
