/*
 * Settles a StreamRequest's result from binder stream callbacks. An error parcel fails it with a
 * RequestFailure that carries the error code and message. A file descriptor completes it with an
 * input stream that closes the descriptor when the stream is closed.
 */
package app.ads;

import galranex.RequestFailure;
import galranex.RequestFailureParcel;
import android.os.ParcelFileDescriptor;

public final class RemoteStreamListener extends StreamListenerStub {

    public final StreamRequest request;

    public RemoteStreamListener(StreamRequest request) {
        this.request = request;
    }

    @Override
    public final void onError(RequestFailureParcel failure) {
        this.request.result.fail(new RequestFailure(failure.errorCode, failure.errorMessage));
    }

    @Override
    public final void onStream(ParcelFileDescriptor parcelFileDescriptor) {
        StreamRequest request = this.request;
        // With no params in the callback, the request's own params are used.
        request.result.complete(new StreamResponse(new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor), request.params));
    }

    @Override
    public final void onStreamWithParams(ParcelFileDescriptor parcelFileDescriptor, StreamParams params) {
        this.request.result.complete(new StreamResponse(new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor), params));
    }
}
