/*
 * Builds a dialog whose whole layout is a PageWrapContentControl. The constructor creates that
 * control, wraps its navigation button in the default TitleBar, lets a subclass replace the head
 * view and supply the body, then installs the control as the content view. Because setupContent
 * runs inside the super constructor, a subclass's createTitleView and createContentView run before
 * that subclass's own field initializers. show and dismiss call their before-hooks first, and show
 * does nothing for a null context or a finishing Activity.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.campuscloud.ui.control.PageWrapContentControl;

public abstract class AbstractDialog extends Dialog implements View.OnClickListener{

	protected PageWrapContentControl contentControl;
	protected Context context;
	/** The default title bar, the head of contentControl; titleHead is the same bar. */
	protected TitleBar titleBar;
	protected TitleBar titleHead;
	public AbstractDialog(Context context) {
		super(context ,R.style.AbsDialog);
		this.context = context;
		setupContent(context);
	}

	protected void setupContent(Context context){
		contentControl = new PageWrapContentControl(context);
		// The close button is looked up inside contentControl, so the control must exist before
		// the TitleBar is built.
		titleBar = titleHead = new TitleBar(contentControl.findViewById(com.teltano.loochadroid.campuscloud.R.id.navigation_image_button));
		// A subclass that returns no title view keeps the default title bar.
		View titleView = createTitleView();
		if (titleView != null) {
			contentControl.setHeadView(titleView);
		}
		// The body is added after any head replacement and before setContentView, so the control
		// is complete when installed.
		contentControl.addBody(createContentView());
		setContentView(contentControl);
	}
	
    @Override
    public void show() {
        // Returns without showing, and without calling onBeforeShow, when there is no context or
        // the Activity is already finishing.
        if (null == context || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        onBeforeShow();
        super.show();
    }

    @Override
    public void dismiss() {
        onBeforeDismiss();
        super.dismiss();
    }

    protected void onBeforeShow() {
    }

    protected void onBeforeDismiss() {
    }
    
	/**
	 * Empty lifecycle hooks for subclasses to override; nothing in this class calls them.
	 */
	public void onRefresh(){}

	public void pause(){}

	public void resume(){}

	public void release(){}
	
	@Override
	public void onClick(View v) {}
	
	/**
	 * Makes this dialog the listener of each view so one onClick handles them all; null entries
	 * are skipped, so callers may pass views a layout lacks.
	 */
	protected void setOnClickListeners(View...views){
        for(View v :views){
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

	protected abstract View createTitleView();
	protected abstract View createContentView();

	/**
	 * The dialog's default title bar: its title text and its close button (homeView is the same
	 * button).
	 */
	public class TitleBar {
		public final View closeButton;
		public final View homeView;

		TitleBar(View button) {
			closeButton = button;
			homeView = button;
		}

		/**
		 * TitleBar is an inner class, so it writes the title through the enclosing dialog's
		 * contentControl.
		 */
		public void setTitleText(int resId) {
			contentControl.setTitleText(resId);
		}

		public void setTitleText(CharSequence title) {
			contentControl.setTitleText(title);
		}
	}
}
