/*
 * Generic over the target type; set receives the target and a message of any schema.
 */
package com.teltano.schema.runtime;

import io.protostuff.Message;

/**
 * Copies a message of another type into a field of the target message; generated messages keep
 * one per type they accept in set(Message).
 */
public interface MessageCopier<T> {
	void set(T self, Message<?> value);
}
