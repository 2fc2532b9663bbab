/*
 * A loader presenter bound to a PlainView, with no behaviour of its own.
 */
package com.teltano.presenter;

import com.teltano.mvp.presenter.FragmentLoaderContract;
import com.teltano.mvp.view.PlainView;

public class FragmentLoaderPresenter extends LoaderPresenter<PlainView> implements FragmentLoaderContract<PlainView> {


}
