/*
 * Implementers pair an int type with JSON text; nothing here checks that the two match.
 */
package com.teltano.loochadroid.model.server;

/**
 * An item that carries a typed payload: the type number and the payload's JSON text, which
 * AppUtil hands to the content factory.
 */
public interface BaseContainer {
	public int getBaseType();

	public String getBaseData();
}
