/*
 * Seek map whose points come from the second adapter, with each byte position moved by the
 * extractor's offset and each time left unchanged; the superclass receives the first adapter.
 */
package app.ads;

public final class ShiftedSeekMap extends ForwardingSeekMap {

    public final FileBrowserAdapter delegate;
    public final OffsetExtractor extractor;

    public ShiftedSeekMap(OffsetExtractor extractor, FileBrowserAdapter fileBrowserAdapter, FileBrowserAdapter fileBrowserAdapter2) {
        super(fileBrowserAdapter);
        this.delegate = fileBrowserAdapter2;
        this.extractor = extractor;
    }

    @Override
    public final SeekPoints getSeekPoints(long j) {
        FileBrowserAdapter fileBrowserAdapter = this.delegate;
        SeekPoints points = fileBrowserAdapter.getSeekPoints(j);
        SeekPoint first = points.first;
        long j2 = first.position;
        OffsetExtractor extractor = this.extractor;
        // The offset is read on every call, so a change to it affects later seeks; for example,
        // position 100 with offset 40 becomes 140.
        SeekPoint shiftedFirst = new SeekPoint(first.timeUs, j2 + extractor.offset);
        SeekPoint second = points.second;
        SeekPoint shiftedSecond = new SeekPoint(second.timeUs, second.position + extractor.offset);
        return new SeekPoints(shiftedFirst, shiftedSecond);
    }
}
