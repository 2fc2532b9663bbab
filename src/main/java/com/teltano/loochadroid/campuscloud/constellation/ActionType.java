/*
 * Plain data holder with an IdList of extra content, four untyped attachment lists and a home-page
 * flag, and no behaviour.
 */
package com.teltano.loochadroid.campuscloud.constellation;

import com.teltano.loochadroid.model.server.IdList;

import java.util.List;

public class ActionType{

    public IdList extraContent;

	public List attachments;

    public List mediaAttachments;

    public List extraAttachments;

    public List otherAttachments;

    public boolean forHomePage;
}
