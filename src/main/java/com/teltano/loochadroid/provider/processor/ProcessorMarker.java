/*
 * Empty marker interface with no methods, used only as a type tag.
 */
package com.teltano.loochadroid.provider.processor;

public interface ProcessorMarker {
}
