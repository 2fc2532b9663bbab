package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.mvp.presenter.MessagePresenter;
import com.teltano.mvp.presenter.ReceiverPresenter;
import com.teltano.presenter.ReceiverMessagePresenter;
import com.teltano.mvp.view.SelectableFileListView;

/**
 * Private-message editor backed by a ReceiverMessagePresenter.
 */
public class PMSendEditorView extends CommentView implements SelectableFileListView {

	@Override
	protected MessagePresenter createPresenter() {
		return createEditorPresenter();
	}

	protected MessagePresenter createEditorPresenter() {
		return newEditorPresenter();
	}

	public PMSendEditorView(Context context) {
		super(context);
	}

	public PMSendEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PMSendEditorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The talk screens' editor stays on screen after each reset (CommentView's hook). */
	@Override
	protected boolean hideOnReset() {
		return false;
	}

	protected ReceiverPresenter newEditorPresenter() {
		return new ReceiverMessagePresenter<>();
	}

	/**
	 * Clears the text and the picked files; the panels were set up when CommentView inflated them.
	 */
	public void resetEditor() {
		editText.setText("");
		clearPhotos();
	}
}
