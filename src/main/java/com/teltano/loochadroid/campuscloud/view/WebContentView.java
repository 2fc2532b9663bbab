/*
 * Web video view that can also show a title.
 */
package com.teltano.loochadroid.campuscloud.view;

public interface WebContentView extends WebVideoView {

    public void showTitle(CharSequence title);

}
