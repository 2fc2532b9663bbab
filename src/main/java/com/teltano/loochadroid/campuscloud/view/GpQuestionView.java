/*
 * Message view that takes a list of GpQuestion, shows the question at an int offset, or shows an
 * empty state instead.
 */
package com.teltano.loochadroid.campuscloud.view;

import com.teltano.loochadroid.model.server.campus.GpQuestion;
import com.teltano.mvp.view.MessageView;

import java.util.List;

public interface GpQuestionView extends MessageView {

    public void showQuestion(int offset);

    public void showEmptyState();

    public void setGPQuestions(List<GpQuestion> GpQuestions);

}
