package com.teltano.loochadroid.http.param;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class InflatingEntity extends EntityWrapperBase {

    public InflatingEntity(final HttpEntity wrapped) {
        super(wrapped);
    }

    /**
     * This method first detects the actual encoding, ignoring the reported one.  It reads
     * the first six bytes to memory and determines whether they start a zlib stream.
     * It then presents a corresponding {@link InflaterInputStream} (zlib or raw deflate)
     * allowing to read the original content without decompressing it into the memory first.
     */
    @Override
    public InputStream getContent() throws IOException {
        InputStream wrappedin = wrappedEntity.getContent();

        // read six bytes into memory and construct a corresponding stream
        byte[] peekbuf = new byte[6];
        PushbackInputStream pbis = new PushbackInputStream
                ( wrappedin, peekbuf.length);
        // A short stream may fill fewer than six bytes; headerbytes counts how many to push back,
        // and only -1 (no bytes at all) is rejected.
        int headerbytes = pbis.read(peekbuf);
        if (headerbytes == -1) {
            throw new IOException("Unable to read the response");
        }

        byte[] dummy = new byte[1];
        Inflater inf = new Inflater();
        try {
            int n;
            // read until we find something in the inflater
            while ((n = inf.inflate(dummy)) == 0) {
                if (inf.finished()) {
                    // the entity is an empty one
                    throw new IOException("Unable to read the response");
                }
                // A preset-dictionary request still proves a zlib header was parsed, so the probe
                // stops and treats the content as zlib.
                if (inf.needsDictionary()) {
                    break;
                }
                if (inf.needsInput()) {
                    // The whole peek buffer is passed even when fewer than six bytes were read.
                    inf.setInput(peekbuf);
                }
            }
            if (n == -1) {
                throw new IOException("Unable to read the response");
            }
            // this is a zlib stream
            pbis.unread(peekbuf, 0, headerbytes);
            return new InflaterInputStream(pbis);

        } catch (DataFormatException e) {
            // no zlib header: read it as raw deflate
            pbis.unread(peekbuf, 0, headerbytes);
            // The nowrap Inflater reads deflate data without the zlib header and checksum.
            return new InflaterInputStream(pbis, new Inflater(true));
        }
    }

    /**
     * The decompressed length is not known in advance.
     */
    @Override
    public long getContentLength() {
        // -1 tells callers the length is unknown, since it differs from the wrapped compressed
        // length.
        return -1;
    }

    /**
     * Because of the inner transformation, we do not expose any incoming encoding here.
     */
    @Override
    public Header getContentEncoding() {
        // Null keeps callers from decoding the already inflated content a second time.
        return null;
    }
}
