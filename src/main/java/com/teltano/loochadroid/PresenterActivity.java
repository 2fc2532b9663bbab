/*
 * Base activity that forwards each lifecycle, result, state and back-press callback to an optional
 * presenter, skipping the call when none is set. It also records usage statistics between onStart
 * and onStop. Subclasses attach the presenter through setPresenter, which also gives it this
 * activity as context and view. Restored state is copied into the intent's extras, and every
 * resume also resumes the shared download manager.
 */
package com.teltano.loochadroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.loochadroid.http.download.DownloadManager4;
import com.teltano.loochadroid.service.StatisticManager;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.mvp.view.Presenter;

/**
 * 1.定义presenter
 * 2.拥有input manager
 * 3.在onDestroy时调用presenter的onDestroy方法
 * 4.处理track
 *
 * @param <P> presenter类型
 */
public class PresenterActivity<P extends BasePresenter> extends FragmentActivity implements Presenter, StatisticManager.StatisticModel {
    private static final String logTag = PresenterActivity.class.getSimpleName();
    private P presenter;
    protected InputMethodManager inputMethodManager;

    @Override
    public P getPresenter() {
        return presenter;
    }

    public void setPresenter(P presenter) {
        this.presenter = presenter;
        // Dereferences the argument at once, so passing null throws. Call this before the
        // lifecycle callbacks that should reach the presenter.
        this.presenter.setContext(this);
        this.presenter.setView(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Saved state is merged into the intent extras so code reading getIntent sees the restored
        // values. Where a key exists in both, the bundle's value replaces the intent's.
        if (bundle != null) {
            Intent intent;
            if (getIntent() != null) {
                intent = getIntent();
            } else {
                intent = new Intent();
            }
            intent.putExtras(bundle);
            setIntent(intent);
        }
        // Assigned here, so hideKeyboard, and therefore finish, need onCreate to have run.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void hideKeyboard() {
        // HIDE_IMPLICIT_ONLY hides the keyboard only when it was not shown explicitly.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppLogger.info(logTag, "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        if (this.getPresenter() != null) {
            // reset is always called before onNewIntent, and only after setIntent has stored the
            // new intent.
            this.getPresenter().reset();
            this.getPresenter().onNewIntent(intent);
        }
    }

    public boolean isTranslucent() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        startStatistics();
        if (this.getPresenter() != null) {
            this.getPresenter().onStart();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (this.getPresenter() != null) {
            // Called after the subclass's onCreate, onStart and onRestoreInstanceState. On first
            // launch the presenter therefore gets onStart, and with saved state onRestoreState,
            // before its onCreate.
            this.getPresenter().onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopStatistics();
        if (this.getPresenter() != null) {
            this.getPresenter().onStop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, even when no presenter is set.
        DownloadManager4.getInstance().resume();
        if (this.getPresenter() != null) {
            this.getPresenter().onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.getPresenter() != null) {
            this.getPresenter().onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.getPresenter() != null) {
            this.getPresenter().onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        P presenter = getPresenter();
        if (presenter != null)
            presenter.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        if (this.getPresenter() != null) {
            this.getPresenter().onSaveState(outBundle);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.getPresenter() != null) {
            this.getPresenter().onRestoreState(savedInstanceState);
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard while the window still exists, before the activity starts finishing.
        hideKeyboard();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The presenter returns true to consume the back press. False, or no presenter, falls
        // through to the default behaviour.
        if (getPresenter() == null || getPresenter().onBackPressed() == false) {
            super.onBackPressed();
        }
    }

    @Override
    public String getModel() {
        return this.getClass().getSimpleName();
    }

    public void startStatistics() {
        try {
            StatisticManager.getInstance().startRecord(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopStatistics() {
        try {
            StatisticManager.getInstance().endRecord(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
