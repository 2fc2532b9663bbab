/*
 * Abstract picture target for DownloadManager4; subclasses supply the address, cache path and load
 * handling that DownloadConstants leaves abstract.
 */
package com.teltano.loochadroid.http.download;

/**
 * A download target that is not a view, such as one slot of a cell that draws its pictures
 * itself.
 */
public abstract class BitmapDownloadTask implements DownloadConstants {

	public void setMaxRequiredWidth(int maxWidth) {
	}
}
