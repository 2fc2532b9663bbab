/*
 * Collects name=value pairs after an opening brace; toString closes the brace without changing the
 * buffer, so more fields may follow.
 */
package com.teltano.schema.runtime;

/**
 * Builds the toString text of a generated message: Name{field=value, ...}.
 */
public class ToStringBuilder {
	private final StringBuilder buffer = new StringBuilder();
	private boolean first = true;

	public ToStringBuilder(String name) {
		buffer.append(name).append('{');
	}

	public ToStringBuilder append(String field, Object value) {
		// The flag is cleared after the first pair, so commas fall only between pairs: "User" with
		// id 1 and name a gives User{id=1, name=a}.
		if (!first) {
			buffer.append(", ");
		}
		first = false;
		buffer.append(field).append('=').append(value);
		return this;
	}

	@Override
	public String toString() {
		return buffer.toString() + '}';
	}
}
