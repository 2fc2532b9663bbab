/*
 * Loader-backed presenter contract for a searchable list. It sets a keyword and the enabled and
 * loading flags. It reports emptiness, the count and whether more items remain, and it reloads.
 */
package com.teltano.loochadroid.campuscloud.presenter;

import com.teltano.mvp.presenter.LoaderPresenterContract;
import com.teltano.mvp.view.Presenter;

public interface LoadablePresenter<V extends Presenter> extends LoaderPresenterContract<V> {

	public void setKeyword(String keyword);
	public void setEnabled(boolean isEnabled);
	public void setLoading(boolean isLoading);

	public boolean isEmpty();
	public int getCount();
	public boolean hasMore();

	public void reload();
}
