/*
 * Declares a MessageView for complaint screens. It shows a list of ComplainType entries and
 * toggles loading through showLoading and hideLoading4.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.campus.ComplainType;
import com.teltano.mvp.view.MessageView;

import java.util.List;

public interface ComplainView extends MessageView{
    public void showComplainTypes(List<ComplainType> complainTypeList);
    void showLoading();
    void hideLoading4();
}
