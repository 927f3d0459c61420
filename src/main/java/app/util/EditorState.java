package app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import app.model.FileItem;

/**
 * The note pad's view of a text file too big to edit at once: the text is read in segments of
 * about SEGMENT_CHARS characters, each ending at a line end, so the editor shows one segment at a
 * time (currentSegment). firstSegment() starts reading at the top, nextSegment() continues;
 * lineIndex is the index of the segment last returned (nextSegment() continues after it even once closed). When cachedContent is set the segments are
 * cut from it instead of the file. A file that fits in one segment is not segmented.
 */
public final class EditorState {
    /**
     * Counted in characters, not bytes; a segment runs past this by the rest of its last line.
     */
    public static final int SEGMENT_CHARS = 100 * 1024;

    /** One piece of the text. */
    public static final class Segment {
        public final int index;
        public final String text;

        public Segment(int index, String text) {
            this.index = index;
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public FileItem file;
    public String charset;
    public String cachedContent;
    /** The segment shown in the editor. */
    public int currentSegment = 0;
    /** The segment last read by firstSegment/nextSegment (-1 before the first). */
    public int lineIndex = -1;
    /** Segments counted so far; the file is segmented once a second one was found. */
    public int segmentCount = 0;

    private BufferedReader reader;
    private boolean ended;

    /** True when the text has more than one segment (as far as it has been read). */
    public boolean isSegmented() {
        return segmentCount > 1;
    }

    /** Reads from the top again and returns segment 0 (empty text for an empty file). */
    public synchronized Segment firstSegment() throws IOException {
        close();
        reader = new BufferedReader(openReader());
        ended = false;
        lineIndex = -1;
        // readNext returns null here only for empty text; that is reported as one empty segment 0
        // and the reader is marked ended.
        Segment first = readNext();
        if (first == null) {
            lineIndex = 0;
            segmentCount = Math.max(segmentCount, 1);
            ended = true;
            return new Segment(0, "");
        }
        return first;
    }

    /** The segment after the last one returned, or null at the end of the text. */
    public synchronized Segment nextSegment() throws IOException {
        if (reader == null) {
            if (lineIndex < 0) {
                return firstSegment();
            }
            // closed since the last read (the note pad closes it after each load): read from the
            // top again up to the segment after the last one returned
            int wanted = lineIndex + 1;
            // firstSegment resets lineIndex, so the loop counts up to wanted again. Returns null
            // if the text now has fewer segments.
            Segment segment = firstSegment();
            while (segment != null && segment.index < wanted) {
                segment = readNext();
            }
            return segment;
        }
        return readNext();
    }

    public synchronized void close() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                // already closed
            }
            reader = null;
        }
    }

    private Reader openReader() throws IOException {
        if (cachedContent != null) {
            return new StringReader(cachedContent);
        }
        InputStream in = file.openContentStream();
        // Without a charset the platform default decodes the stream.
        return charset == null ? new InputStreamReader(in) : new InputStreamReader(in, charset);
    }

    private Segment readNext() throws IOException {
        if (ended || reader == null) {
            return null;
        }
        // The extra 256 leaves room for the tail of the last line.
        StringBuilder text = new StringBuilder(SEGMENT_CHARS + 256);
        char[] buffer = new char[8192];
        while (text.length() < SEGMENT_CHARS) {
            // Each read is capped at the room left, so the fixed part is at most SEGMENT_CHARS
            // characters.
            int n = reader.read(buffer, 0, Math.min(buffer.length, SEGMENT_CHARS - text.length()));
            if (n == -1) {
                ended = true;
                break;
            }
            text.append(buffer, 0, n);
        }
        if (!ended) {
            // finish the current line so a segment never splits one
            int c;
            // A line with no line end takes the whole rest of the text into this segment.
            while ((c = reader.read()) != -1) {
                text.append((char) c);
                if (c == '\n') {
                    break;
                }
            }
            if (c == -1) {
                ended = true;
            }
        }
        // Only reached when the reader was already exhausted before this call.
        if (text.length() == 0) {
            ended = true;
            return null;
        }
        lineIndex++;
        // segmentCount never shrinks, even when a later re-read finds fewer segments.
        segmentCount = Math.max(segmentCount, lineIndex + 1);
        if (!ended) {
            // look ahead: is there anything after this segment?
            reader.mark(1);
            if (reader.read() == -1) {
                ended = true;
            } else {
                reader.reset();
                segmentCount = Math.max(segmentCount, lineIndex + 2);
            }
        }
        return new Segment(lineIndex, text.toString());
    }
}
