/*
 * Streams a multipart/related body. It writes each part in list order as a boundary line, its
 * headers, a blank line and the raw content bytes, then a closing delimiter. The boundary is made
 * once per body, when it is constructed. The body counts as repeatable only when every part that
 * has content is repeatable.
 */
package multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import app.ads.Exceptions;

public final class MultipartBody extends BodyPart {

    public ArrayList<Part> parts = new ArrayList<>();

    public MultipartBody() {
        super(createContentType());
    }

    /**
     * Appends a random UUID between fixed markers, so each body gets its own boundary that content
     * is unlikely to contain.
     */
    private static ContentType createContentType() {
        String boundary = new StringBuilder("__END_OF_PART__").append(UUID.randomUUID().toString())
                .append("__").toString();

        ContentType contentType = new ContentType("multipart/related");
        contentType.setParameter("boundary", boundary);
        return contentType;
    }

    /**
     * A part with null content is written as headers only.
     */
    public static final class Part {
        public MimeHeaders headers = null;
        public Content content;

        public Part() {
            content = null;
        }

        public Part(Content content) {
            this.content = content;
        }
    }

    @Override
    public final void writeTo(OutputStream os) {
        try {
            Writer w = new OutputStreamWriter(os, this.getCharset());

            String boundary = contentType.parameters.get("boundary".toLowerCase(Locale.US));

            for (Part part : this.parts) {
                // Uses fresh headers for each part, so part headers are copied in through the
                // callback rather than edited in place.
                MimeHeaders headers = new MimeHeaders();
                headers.records = headers.toList(null);
                if (part.headers != null) {
                    try {
                        MimeHeaders.Buffer buffer = new MimeHeaders.Buffer(headers, null);
                        MimeHeaders.write(part.headers, null, null, null, new MimeHeaders.Callback(headers, buffer), null);
                        buffer.stream.flush();
                    } catch (IOException ioe) {
                        Exceptions.propagate(ioe);
                        throw null;
                    }
                }
                headers.values = headers.toList(null);
                headers.clear(null);
                headers.types = headers.toList(null);
                headers.sizes = headers.toList(null);
                // Any transfer encoding copied from the part is overwritten here; binary is set
                // below only when the part has content.
                headers.setHeader("Content-Transfer-Encoding", null);

                Content content = part.content;
                if (content != null) {
                    headers.setHeader("Content-Transfer-Encoding", Arrays.asList("binary"));

                    headers.types = headers.toList(content.getType());

                    long length = content.getLength();
                    // A length of -1 means unknown, and then no size is recorded.
                    if (length != -1) {
                        headers.sizes = headers.toList(length);
                    }
                } else {
                    content = null;
                }

                w.write("--"); //boundary prefix
                w.write(boundary);
                w.write("\r\n");

                //part header
                MimeHeaders.write(headers, null, null, null, null, w);

                //part body
                if (content != null) {
                    w.write("\r\n");
                    // The writer buffers text, so it must flush before content bytes go straight
                    // to os; without this, header text would land after the body.
                    w.flush();

                    content.writeTo(os);
                }

                // Ends the part so the next boundary line starts at a line start.
                w.write("\r\n");
            }

            //closing multipart boundery
            w.write("--");
            // The closing delimiter is the boundary wrapped in double dashes on both sides.
            w.write(boundary);
            w.write("--");
            w.write("\r\n");

            // Flushes without closing, so the caller's stream stays open.
            w.flush();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final boolean isRepeatable() {
        for (Part part : this.parts) {
            if (part.content != null && !part.content.isRepeatable()) {
                return false;
            }
        }
        return true;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
