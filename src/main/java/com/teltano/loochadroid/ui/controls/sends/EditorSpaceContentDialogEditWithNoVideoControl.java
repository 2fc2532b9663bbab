/*
 * Runs the same titled-post editor with a different layout that adds a photo-only button. The
 * camera button and the photo-only button both start PhotoPicker with request code 1: the first
 * takes a photo and the second picks an existing image. Every other click goes to the parent.
 */
package com.teltano.loochadroid.ui.controls.sends;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.utils.PhotoPicker;

public class EditorSpaceContentDialogEditWithNoVideoControl extends EditorSpaceContentDialogEditControl {

	/**
	 * This view may be missing from the layout, so it only gets a listener when it is found.
	 */
	View photoOnlyView;

    public EditorSpaceContentDialogEditWithNoVideoControl(Context context) {
        super(context);
    }

    public EditorSpaceContentDialogEditWithNoVideoControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return com.teltano.loochadroid.campuscloud.R.layout.layout_loocha_editor_topic_message_edit_controls_with_at_with_no_video;
    }

    @Override
	public void initViews() {
        super.initViews();
		photoOnlyView = findViewById(com.teltano.loochadroid.campuscloud.R.id.id_loocha_widget_message_edit_controls_photo_only);
		if (photoOnlyView != null) {
			photoOnlyView.setOnClickListener(this);
		}
	}
	@Override
	public void onClick(View view) {
		// The camera id is handled here before super.onClick, so the parent never handles that
		// click.
		if(view.getId() == com.teltano.loochashareutil.R.id.id_loocha_widget_message_edit_controls_photo) {
			PhotoPicker.takePhoto(((Activity) getContext()), 1);
		} else if(view.getId() == com.teltano.loochadroid.campuscloud.R.id.id_loocha_widget_message_edit_controls_photo_only) {
			// Picks from the gallery with request code 1; the remaining arguments are passed on to
			// PhotoPicker unchanged.
			PhotoPicker.pickImageWithOptions(null, ((Activity) getContext()), 1, 0, 0, 32);
		} else {
			super.onClick(view);
		}
	}
}
