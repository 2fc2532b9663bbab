/*
 * Shows a resend prompt for a space message and resends it on confirm. onFirstStart reads the
 * SpaceMessage from the "space_message" intent extra and opens the dialog. Confirming restarts a
 * cursor loader that looks up the stored row by space_id. onCursorLoaded then builds a cached
 * message from the first row, flags it for resend and dispatches the resend command. Whenever the
 * dialog is dismissed, the hosting activity finishes.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.SimpleActivityView;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.loader2.SoftRefCursorLoaderCallbacks;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.ui.adapter.AdapterSpaceMessage;
import com.teltano.loochadroid.ui.command.CommandDispatcher;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.presenter.LoaderPresenter;
import com.teltano.mvp.view.MessageView;

public class SpaceMessageResendPresenter extends LoaderPresenter<MessageView> implements DialogInterface.OnDismissListener, SimpleActivityView<MessageView> {

    /**
     * Created once and reused; this presenter is its dismiss listener.
     */
    CustomDialog dialog;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        SpaceMessage message = (SpaceMessage) getContext().getIntent().getSerializableExtra("space_message");
        showResendDialog(message);
    }

    private void showResendDialog(final SpaceMessage message) {
        if (dialog == null) {
            dialog = new CustomDialog.Builder(getContext())
                    .setTitleRes(R.string.alert_title)
                    .setMessageRes(R.string.space_message_upload_fail_resend)
                    .setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //重新查询这条微博
                            Bundle args = new Bundle();
                            // message.getMessage() is used as the space_id value of the query.
                            args.putString("id", message.getMessage());
                            restartLoader(R.id.id_query_space_message, args, new SpaceMessageCursorLoader(getContext(), SpaceMessageResendPresenter.this));
                        }
                    })
                    .setNegativeButtonRes(R.string.cancel, null)
                    .create();
            // Touching outside does not dismiss the dialog, so it does not finish the activity
            // either.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(this);
        }
        dialog.show();
    }

    /**
     * Cursor callbacks bound to the presenter. Each loaded cursor is handed to onCursorLoaded, and
     * resendCachedMessage closes it.
     */
    static class SpaceMessageCursorLoader extends SoftRefCursorLoaderCallbacks {
        String spaceId;

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.spaceMessagesUri);
            loader.setSelection("space_id=?");
            // The selection uses the "id" placed in the args.
            loader.setSelectionArgs(new String[]{args.getString("id")});
            return loader;
        }

        public SpaceMessageCursorLoader(Context context, SpaceMessageResendPresenter mPresenter) {
            super(context, mPresenter);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverCursor(loader, (Cursor) data);
        }

        public void deliverCursor(Loader<Cursor> loader, Cursor data) {
            ((SpaceMessageResendPresenter) getPresenter()).onCursorLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }

    private void resendCachedMessage(Cursor cursor) {
        CacheSpaceMessage cacheMesssage;
        try {
            // Only the first row is resent; a null or empty cursor does nothing.
            if (cursor != null && cursor.moveToFirst()) {
                cacheMesssage = AdapterSpaceMessage.buildCacheMessage(cursor);
                cacheMesssage.resend = true;
                if (cacheMesssage != null) {
                    Intent intent = new Intent();
                    intent.putExtra("cache_space_message", cacheMesssage);
                    // The cached message travels as the "cache_space_message" extra to the command
                    // registered under menu_space_message_resend.
                    CommandDispatcher.getInstance(getContext()).execute(R.string.menu_space_message_resend, intent, getContext(), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every outcome, including when building or dispatching
            // throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        resendCachedMessage(data);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal finishes the activity, so this screen lasts only as long as the prompt.
        getContext().finish();
    }
}
