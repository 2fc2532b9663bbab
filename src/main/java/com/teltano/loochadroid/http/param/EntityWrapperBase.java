package com.teltano.loochadroid.http.param;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Base for entities that present a converted view of the wrapped entity's content.
 */
abstract class EntityWrapperBase extends HttpEntityWrapper {

    public EntityWrapperBase(final HttpEntity wrapped) {
        super(wrapped);
    }

    /**
     * This implementation writes out the converted contents directly.  It does <b>not</b>
     * pass the method along to the wrapped entity and throws an {@link IOException} if
     * {@link #getContent()} does so.
     */
    public void writeTo(final OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        // Reads through getContent(), so subclasses stream their decoded bytes here; the stream is
        // neither closed nor flushed, which is left to the caller.
        InputStream instream = getContent();

        // Copies in 2048-byte blocks until read returns -1; a zero-length content writes nothing.
        byte[] buffer = new byte[2048];
        int l;

        while ((l = instream.read(buffer)) != -1) {
            outstream.write(buffer, 0, l);
        }
    }
}
