/*
 * Declares how an avatar widget is driven: an image from a uri string, with a flag for a web
 * source, or from a drawable resource id, plus two corner badges, each set by a position, a
 * drawable id and an int visibility.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.mvp.view.Presenter;

public interface AvatarView extends Presenter {

    public void showAvatar(String uri, boolean fromWeb);

    public void setAvatar(String uri);

    public void setImageResourceInner(int drawable);

    public void setLowerRightCorner(UserAvatarView.CornerPosition position);

    public void setLowerRightDrawable(int id);

    public void setLowerRightVisibility(int visibility);

    public void setUpperRightCorner(UserAvatarView.CornerPosition position);

    public void setUpperRightDrawable(int id);

    public void setUpperRightVisibility(int visibility);

}
