/*
 * Adds nothing of its own: both constructors, one taking a flag and one a Cursor, hand straight to
 * VisitorCache.
 */
package com.teltano.loochadroid.cachebean;

import android.database.Cursor;

/**
 * The visitor cache row under the name that the visitor processor uses (its own class is named
 * VisitorCache).
 */
public class CacheVisitor extends VisitorCache {
	private static final long serialVersionUID = 1L;

	public CacheVisitor(int flag) {
		super(flag);
	}

	public CacheVisitor(Cursor cursor) {
		super(cursor);
	}
}
