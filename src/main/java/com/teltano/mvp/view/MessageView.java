/*
 * Base for views that can show a message string, set a title and hide loading.
 */
package com.teltano.mvp.view;

public interface MessageView extends Presenter {
    void showMessage(String message);

    void setTitle3(String titleArg);

    void hideLoading();

}
