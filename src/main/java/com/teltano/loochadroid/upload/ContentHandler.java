/*
 * Base class for per-type upload handlers. toContent hands off to the subclass's convert, and
 * upload2 does nothing unless a subclass overrides it.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.model.server.MContent;

public abstract class ContentHandler<E> {
	
	public abstract Class<Object> getItemClass();

	public MContent toContent(E e) {
		return convert(e);
	}
	
	public void upload2(E e, boolean isVisitorAnonymousUser) throws Exception {
	}

    public abstract MContent convert(E e);
}
