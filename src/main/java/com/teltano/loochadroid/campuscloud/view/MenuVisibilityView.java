/*
 * Declares a MessageView that toggles each menu entry by a boolean, sets all entries at once
 * through setAllVisible, and also offers resetStates.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.mvp.view.MessageView;

public interface MenuVisibilityView extends MessageView{

	public void resetStates();
	public void setAllVisible(boolean visible);
	public void setSearchVisible(boolean visible);
	public void setInviteVisible(boolean visible);
	public void setMoreVisible(boolean visible);
	public void setShareVisible(boolean visible);
	public void setTopVisible(boolean visible);
	public void setCollectVisible(boolean visible);
	public void setReportVisible(boolean visible);

}
