/*
 * Presents a gzip-compressed HTTP entity as its decompressed stream, so it reports an unknown
 * length of -1 and no content encoding.
 */
package com.teltano.loochadroid.http.param;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * GzipコンテンツをGZIPInputStreamでラップする。
 *
 */
public class GzipEntity extends EntityWrapperBase {

	public GzipEntity(final HttpEntity wrapped) {
		super(wrapped);
	}

	@Override
	public InputStream getContent() throws IOException, IllegalStateException {
		InputStream wrappedin =wrappedEntity.getContent();
		// The gzip header is read here, so content that is not gzip fails with an IOException.
		return new GZIPInputStream(wrappedin);
	}

	@Override
	public long getContentLength() {
		return -1;
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}
}
