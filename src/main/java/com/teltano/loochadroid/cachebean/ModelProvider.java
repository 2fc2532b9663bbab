/*
 * Declares one call that resolves a ConversationCache and may throw IllegalArgumentException.
 */
package com.teltano.loochadroid.cachebean;

public interface ModelProvider {
    ConversationCache resolve() throws IllegalArgumentException;
}
