/*
 * Marker interface with no members of its own that places entity processors under ProcessorMarker.
 */
package com.teltano.loochadroid.provider.processor;

public interface EntityProcessorBase extends ProcessorMarker {
}
