/*
 * Drives the block and unblock state of one conversation partner on a private-message screen. On
 * first start it picks a mode from the launching intent's "message_type" extra, or else from
 * FriendProcessor2's block flag, and passes it to onResult, which may also show an AccostDialog.
 * The friends URI observer, activity results and the dialog's callback switch the mode as the
 * block state changes. The loaded flag, read from SyncEntityProcessor, enables the view and
 * decides whether showEmpty runs the block or the unblock request through BlockUserLoader, whose
 * result returns to onLoaderResult.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.AccostDialog;
import com.teltano.loochadroid.campuscloud.appui.dialog.LbsDialog;
import com.teltano.loochadroid.campuscloud.presenter.LoaderContextView;
import com.teltano.loochadroid.campuscloud.view.PMSendView;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.FriendProcessor2;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.provider.processor.SyncEntityProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;

import java.net.ConnectException;

public class BlockUserPresenter extends PmChatPresenter<PMSendView> implements LbsDialog.LbsCallback, LoaderContextView<FragmentActivity, PMSendView> {
    @Override
    public void onFirstStart() {
        super.onFirstStart();
        // Observing the friends URI lets onUriChange switch to mode 0 when the partner becomes
        // blocked while this screen is open.
        registerObserver(ProviderUris.URI_FRIENDS);
        Intent intent = getContext().getIntent();
        // An explicit "message_type" extra wins; without it the mode comes from the stored block
        // flag, 0 when blocked and 2 otherwise.
        if(intent != null && intent.hasExtra("message_type")) {
            onResult(intent.getIntExtra("message_type", 0));
        } else {
            FriendProcessor2 processor2 = ProcessorRegistry.getProcessor(FriendProcessor2.class);
            if(processor2.isBlocked(friendId)) {
                onResult(0);
            } else {
                onResult(2);
            }
        }
    }

    /**
     * After the superclass applies the result, mode 2 also shows an AccostDialog when
     * SyncEntityProcessor holds an entity under the key "0". This presenter is the dialog's
     * LbsCallback, so its outcome comes back through onResult(int, int, Object) or onCancel2.
     */
    @Override
    public void onResult(int result) {
        super.onResult(result);
        if(getCount() == 2) {
            SyncEntityProcessor processor = ProcessorRegistry.getProcessor(SyncEntityProcessor.class);
            if(processor.hasEntity("0")) {
                new AccostDialog(getContext(), this, null).showDialog();
            }
        }
    }

    /**
     * Re-reads loaded on every resume so the view's enabled state follows changes made while the
     * screen was hidden; an empty friendId leaves both untouched.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(friendId)) {
            loaded = ProcessorRegistry.getProcessor(SyncEntityProcessor.class).hasEntity(friendId);
            getView().setEnabled(loaded);
        }
    }

    /**
     * Request code 69 is handled here only in mode 0. There an "fstate" extra of false moves to
     * mode 2, while a null intent or a true or absent flag (the default is true) changes nothing.
     * Any other request code, or 69 in another mode, goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 69 && getCount() == 0) {
            if(data != null) {
                boolean blocked = data.getBooleanExtra("fstate", true);
                if(!blocked) {
                    onResult(2);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only moves from mode 2 to mode 0, and only when the friend is now blocked; an unblock seen
     * here does not switch the mode back.
     */
    @Override
    protected void onUriChange(Uri uri) {
        if(uri == ProviderUris.URI_FRIENDS) {
            FriendProcessor2 processor2 = ProcessorRegistry.getProcessor(FriendProcessor2.class);
            if(processor2.isBlocked(friendId) && getCount() == 2) {
                onResult(0);
            }
        }
    }

    /**
     * Mode 0 keeps the superclass query. Every other mode filters by partner id, two message types
     * and six excluded content types, so this string has nine placeholders that must match
     * getSelectionArgs one for one.
     */
    @Override
    public String getSelection() {
        if(getCount() == 0) {
            return super.getSelection();
        }
        return "_other_id=? AND _message_type IN (?, ?) AND _extra_mcontent_type NOT IN (?, ?, ?, ?, ?, ?) ";
    }

    @Override
    public String[] getSelectionArgs() {
        // The order follows the placeholders: friendId for _other_id, 0 and 2 for the IN list,
        // then 4, 5, 36, 37, 38 and 39 for the NOT IN list.
        return getCount() == 0 ? super.getSelectionArgs() : new String[] { friendId, String.valueOf(0), String.valueOf(2), String.valueOf(4),
                String.valueOf(5), String.valueOf(36), String.valueOf(37),
                String.valueOf(38), String.valueOf(39)};
    }

    /**
     * Starts the request that flips the current setting. When loaded is true it runs under
     * id_unblock with disabled 1, otherwise under id_block with disabled 0, and the current mode
     * travels as the "message_type" string. initLoader reuses a live loader with the same id,
     * which is why onLoaderResult destroys the loader after each run.
     */
    @Override
    public void showEmpty() {
        Bundle bundle = new Bundle();
        bundle.putString("userId", friendId);
        bundle.putString("message_type", String.valueOf(getCount()));
        int id;
        if (loaded) {
            id = R.id.id_unblock;
            bundle.putInt("disabled", 1);
        } else {
            id = R.id.id_block;
            bundle.putInt("disabled", 0);
        }
        showMessageRes(R.string.str_campus_handling);
        initLoader(id, bundle, new BlockUserLoader(getContext(), this));
    }

    /**
     * Status "0" counts as success and refreshes loaded and the view from SyncEntityProcessor. The
     * toast text is picked by loader id, so id_block yields the shield messages and the other id
     * yields the unshield ones. Destroying the loader lets the next showEmpty start a new request.
     */
    @Override
    public void onLoaderResult(Loader<HttpResult<Void>> loader, HttpResult<Void> result) {
        dismissProgress();
        int strRes;
        if("0".equals(result.getStatusCode())) {
            loaded = ProcessorRegistry.getProcessor(SyncEntityProcessor.class).hasEntity(friendId);
            getView().setEnabled(loaded);
            if(loader.getId() == R.id.id_block) {
                strRes = R.string.shield_success;
            } else {
                strRes = R.string.unshield_success;
            }
        } else {
            if(loader.getId() == R.id.id_block) {
                strRes = R.string.shield_error;
            } else {
                strRes = R.string.unshield_error;
            }
        }
        ToastHelper.showToast(getContext(), getContext().getString(strRes), 0, 1);
        destroyLoader(loader.getId());
    }

    /**
     * LbsCallback result: ignores its arguments and derives the mode again from the block flag, 0
     * when blocked and 2 otherwise.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Object receiver) {
        FriendProcessor2 processor2 = ProcessorRegistry.getProcessor(FriendProcessor2.class);
        if(processor2.isBlocked(friendId)) {
            onResult(0);
        } else {
            onResult(2);
        }
    }

    /**
     * Cancelling the dialog closes the whole screen.
     */
    @Override
    public void onCancel2(int requestCode) {
        getContext().finish();
    }

    /**
     * Asks the superclass first, and only codes it leaves unhandled are checked here. "4008"
     * offers a dialog whose positive button calls showEmpty, running the same toggle request.
     * "4007" shows a toast. Both return true, so the caller treats them as handled.
     */
    @Override
    boolean handleErrorCode(String errCode) {
        boolean handled = super.handleErrorCode(errCode);
        if(!handled) {
            if(TextUtils.equals(errCode, "4008")) {
                new CustomDialog.Builder(getContext())
                        .setTitle(R.string.alert_title)
                        .setMessage(R.string.u_block_other_cant_send_msg)
                        .setPositiveButton(R.string.enable_message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showEmpty();
                            }
                        }).setNegativeButton(R.string.cancel, null)
                        .create().show();
                return true;
            }
            if(TextUtils.equals(errCode, "4007")) {
                ToastHelper.showToast(getContext(), R.string.other_block_all, 0, 1);
                return true;
            }
        }
        return handled;
    }

    /**
     * Runs the toggle off the main thread. It reads its arguments from the Bundle built in
     * showEmpty and passes them to SyncEntityProcessor.saveRecord.
     */
    public static class BlockUserLoader extends NetworkDataLoader {

        public BlockUserLoader(Context context, LoaderContextView presenter) {
            super(context, presenter);
        }

        @Override
        public Void loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            return applyBlockSetting();
        }

        public Void applyBlockSetting() throws ConnectException, ResponseCodeException, ServerResponseException {
            Bundle bundle = getArgs();
            String userId = bundle.getString("userId");
            String message_type = bundle.getString("message_type");
            int disabled = bundle.getInt("disabled");
            ProcessorRegistry.getProcessor(SyncEntityProcessor.class).saveRecord(userId, message_type, disabled);
            // The entity is Void, so success or failure reaches the presenter only through the
            // HttpResult status.
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult)data);
        }

        /**
         * The superclass handles the result first; the presenter is then called only if it is
         * still attached.
         */
        @Override
        public void handleResult(Loader loader, HttpResult result) {
            super.handleResult(loader, result);
            if (getPresenter() != null) {
                ((LoaderContextView<FragmentActivity, PMSendView>)getPresenter()).onLoaderResult(loader, result);
            }
        }
    }
}
