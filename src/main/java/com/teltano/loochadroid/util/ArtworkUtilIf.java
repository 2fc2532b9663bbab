/*
 * Contract for reading the raw artwork bytes of a file path on external storage.
 */
package com.teltano.loochadroid.util;

public interface ArtworkUtilIf {
	public byte[] getArtworkBinaryData(String sdcardFilePath);
}
