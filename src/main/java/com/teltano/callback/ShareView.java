/*
 * Screen operations a share UI exposes: finishing, toasts, errors and a loading indicator.
 */
package com.teltano.callback;

public interface ShareView {
	public void finish();

	public void showToast(String str);

	public void showError(String info);

	public void showLoading();

	public void hideLoading();
}
