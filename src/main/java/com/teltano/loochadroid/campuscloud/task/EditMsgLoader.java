/*
 * Loads one edit-message entity in the background and passes it to an EditMsgPresenter.
 * loadInBackground reads the type, user id and own user id from the loader arguments. It then
 * fetches an entity of the class given at construction through DataFetchProcessor. onLoadFinished
 * forwards the result only when a presenter is attached.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.presenter.EditMsgPresenter;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.model.server.campus.EditMsg;
import com.teltano.loochadroid.provider.processor.DataFetchProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;

public class EditMsgLoader extends AsyncPresenterLoader<EditMsg, EditMsgPresenter> {

    /**
     * Concrete EditMsg subclass handed to the fetch call; it is set once, in the constructor.
     */
    private Class<? extends EditMsg> messageClass;

    public EditMsgLoader(Context context, EditMsgPresenter presenter, Class<? extends EditMsg> clazz) {
        super(context, presenter);
        this.messageClass = clazz;
    }

    public EditMsg loadEditMsg() {
        Bundle bundle = getArgs();
        String msgtype = bundle.getString("type");
        String userId = bundle.getString("userId");
        String myUserId = bundle.getString("my_user_id");
        return ProcessorRegistry.getProcessor(DataFetchProcessor.class).fetchEntityWithTag(msgtype, userId, null, messageClass, myUserId);
    }

    @Override
    public EditMsg loadInBackground() {
        return loadEditMsg();
    }

    @Override
    public void onLoadFinished(Loader<EditMsg> loader, EditMsg data) {
        // When no presenter is attached, the loaded data is dropped without notice.
        if (getPresenter() != null) {
            getPresenter().onLoaded(loader, data);
        }
    }
}
