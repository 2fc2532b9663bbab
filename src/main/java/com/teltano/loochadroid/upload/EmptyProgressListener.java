package com.teltano.loochadroid.upload;

/**
 * Implements UploadListener with both callbacks doing nothing.
 */
public class EmptyProgressListener implements UploadListener{
	@Override
	public void onSuccess(int p) {
		
	}

	@Override
	public void onResult(int result) {

	}
}
