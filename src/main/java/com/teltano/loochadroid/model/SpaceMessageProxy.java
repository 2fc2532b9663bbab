/*
 * Subclass of SerializeProxy whose get() returns a new, empty SpaceMessage on every call.
 */
package com.teltano.loochadroid.model;

import com.teltano.loochadroid.model.server.SpaceMessage;

public class SpaceMessageProxy extends SerializeProxy<SpaceMessage>{

	private static final long serialVersionUID = 1L;

	@Override
	protected SpaceMessage get() {
		return new SpaceMessage();
	}
}
