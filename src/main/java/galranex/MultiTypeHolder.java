/*
 * Shares three untyped slots across several unrelated roles, and what each slot holds depends on
 * the constructor that built the instance. For openTrack it holds a sink, a subtitle parser
 * factory and an id-keyed cache; for insertSorted, three parallel lists; for init and consume, a
 * track format later joined by a timestamp corrector and a writer. Event dispatch, page-load and
 * task-completion callbacks use the three-object constructor. Every method casts the slots to the
 * types its role needs, so a method that does not match the construction fails with
 * ClassCastException.
 */
package galranex;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ads.AdEventListener;
import ads.AdWebView;
import ads.EventDispatch;
import ads.EventSource;
import ads.HtmlVideoLoader;
import ads.LoadError;
import ads.LoadResult;
import ads.PageLoadListener;
import ads.PlatformInfo;
import ads.SectionData;
import ads.SectionReader;
import ads.SeekInfo;
import ads.SubtitleParserFactory;
import ads.SubtitleTrackWriter;
import ads.TimestampCorrector;
import ads.TrackFormat;
import ads.TrackFormatBuilder;
import ads.TrackIdGenerator;
import ads.TrackSink;
import ads.TrackWriter;
import app.files.FileTasks;
import handlers.CallbackHandler;
import tasks.CancellationHolder;
import tasks.CompletionListener;
import tasks.Operation;
import tasks.OperationSource;

public final class MultiTypeHolder implements TrackSink, SectionReader, PageLoadListener, EventDispatch, CompletionListener {


    public Object first;
    public Object second;
    public Object third;

    public MultiTypeHolder(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final TrackWriter openTrack(int streamId, int trackType) {
        if (trackType != 3) {
            return ((TrackSink) first).openTrack(streamId, trackType);
        }
        // Type 3 tracks are wrapped once per id and cached.
        SubtitleTrackWriter subtitleWriter = (SubtitleTrackWriter) ((SparseArray) third).get(streamId);
        if (subtitleWriter != null) {
            return subtitleWriter;
        }
        subtitleWriter = new SubtitleTrackWriter(((TrackSink) first).openTrack(streamId, 3), (SubtitleParserFactory) second);
        ((SparseArray) third).put(streamId, subtitleWriter);
        return subtitleWriter;
    }

    @Override
    public final void dispatch(Object obj) {
        AdEventListener video = (AdEventListener) obj;
        video.onEvent((EventSource) first, (String) second, (String) third);
    }

    /**
     * Ids are kept in first, timestamps in third and last-seen values in second; the three lists
     * are index-aligned and ordered by timestamp, then by last-seen. Ties go after existing equal
     * entries. Example: timestamps [1.0, 2.0] plus 1.5 inserts at index 1. Returns this for
     * chaining.
     */
    public final MultiTypeHolder insertSorted(String threadId, double timestamp, double lastSeenTimestamp) {
        int i = 0;

        while (i < ((List) this.first).size()) {
            double otherTimestamp = (Double) ((List) this.third).get(i);
            double otherLastSeen = (Double) ((List) this.second).get(i);

            if (timestamp < otherTimestamp || (otherTimestamp == timestamp && lastSeenTimestamp < otherLastSeen)) {
                break;
            }
            i++;
        }

        ((List) this.first).add(i, threadId);
        ((List) this.third).add(i, timestamp);
        ((List) this.second).add(i, lastSeenTimestamp);
        return this;
    }

    public MultiTypeHolder() {
        first = new ArrayList();
        second = new ArrayList();
        third = new ArrayList();
    }

    /**
     * Only first is set here; second and third stay null until init supplies the corrector and the
     * writer.
     */
    public MultiTypeHolder(String str) {
        TrackFormatBuilder builder = new TrackFormatBuilder();
        builder.setMimeType(str);
        first = new TrackFormat(builder);
    }

    public MultiTypeHolder(TrackSink extractor, SubtitleParserFactory track) {
        first = extractor;
        second = track;
        third = new SparseArray();
    }

    @Override
    public void onComplete(Operation task) {
        ((CallbackHandler) first).removeCallbacksAndMessages(null);
        if (task.isSuccessful()) {
            ((OperationSource) second).setResult(task.getResult());
        } else if (task.isCanceled()) {
            ((CancellationHolder) third).target.complete(null);
        } else {
            Exception l = task.getException();
            // A failed task that was not canceled must carry an exception; a null one throws
            // NullPointerException here.
            Objects.requireNonNull(l);
            ((OperationSource) second).setException(l);
        }
    }

    @Override
    public void onPageLoaded(boolean succeeded, int errorCode, String description, String failingUrl) {
        HtmlVideoLoader loader = (HtmlVideoLoader) this.first;
        AdWebView webView = (AdWebView) this.second;
        LoadResult result = (LoadResult) this.third;
        Objects.requireNonNull(loader);
        if (succeeded) {
            String str = loader.config.payload;
            // The configured payload is applied only when both it and the web view's host are
            // non-null; the result succeeds either way.
            if (str != null && webView.getHost() != null) {
                webView.getHost().applyPayload(str);
            }
            result.succeed();
            return;
        }
        result.fail(new LoadError(1, "Html video Web View failed to load. Error code: " + errorCode + ", Description: " + description + ", Failing URL: " + failingUrl));
    }


    @Override
    public final void setSeekInfo(SeekInfo seekInfo) {
        ((TrackSink) first).setSeekInfo(seekInfo);
    }

    @Override
    public final void endTracks() {
        ((TrackSink) first).endTracks();
    }

    @Override
    public final void init(TimestampCorrector adjuster, TrackSink sink, TrackIdGenerator idGenerator) {
        // init must run before consume, because consume relies on the corrector stored in second
        // and the track writer stored in third.
        this.second = adjuster;
        idGenerator.generateNewId();
        TrackWriter writer = sink.openTrack(idGenerator.getTrackId(), 5);
        this.third = writer;
        writer.setFormat((TrackFormat) this.first);
    }

    @Override
    public final void consume(SectionData data) {
        FileTasks.requireNonNullValue((TimestampCorrector) this.second);
        int sdkVersion = PlatformInfo.sdkVersion;
        TimestampCorrector adjuster = (TimestampCorrector) this.second;
        // -9223372036854775807L marks an unset timestamp.
        long lastTimestamp = -9223372036854775807L;
        synchronized (adjuster) {
            long lastUnadjusted = adjuster.lastUnadjusted;
            // Prefers offset plus the last unadjusted timestamp; for example, offset 1000 and last
            // 500 give 1500. Otherwise it falls back to the first sample timestamp. Both values
            // are read under the corrector's lock.
            if (lastUnadjusted != -9223372036854775807L) {
                lastTimestamp = adjuster.offset + lastUnadjusted;
            } else {
                long firstSample = adjuster.getFirstSampleTimestamp();
                if (firstSample != -9223372036854775807L) {
                    lastTimestamp = firstSample;
                }
            }
        }
        long offset = ((TimestampCorrector) this.second).getTimestampOffset();
        // Without both a timestamp and an offset, the section is dropped rather than written with
        // an unknown time.
        if (lastTimestamp == -9223372036854775807L || offset == -9223372036854775807L) {
            return;
        }
        // A changed offset rebuilds the format and sends it to the writer before the data, so
        // samples are written under the current offset.
        if (offset != ((TrackFormat) this.first).subsampleOffset) {
            TrackFormatBuilder builder = ((TrackFormat) this.first).buildUpon();
            builder.subsampleOffset = offset;
            TrackFormat format = new TrackFormat(builder);
            this.first = format;
            ((TrackWriter) this.third).setFormat(format);
        }
        // The whole remaining span, from position to limit, is written as one sample at
        // lastTimestamp.
        int sampleSize = data.limit - data.position;
        ((TrackWriter) this.third).writeData(data, sampleSize);
        ((TrackWriter) this.third).writeMetadata(lastTimestamp, 1, sampleSize, 0, null);
    }
}
