/*
 * Presents three tabs chosen by the type field: 0 for the user's relations, 1 for reverse
 * relations and 2 for the current user id. For tabs 0 and 1, loadData fetches a page from
 * RelationDao. The list itself is read back through the cursor loader from the local provider,
 * filtered by a type key and the logged-in user id, and decoded in onCursorLoaded. The unlock flow
 * checks the credit cost, asks for confirmation and runs CreditUnlockLoader; on success it reloads
 * the cursor and clears the shown relations.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.dao.ChatProcessorRegistry;
import com.teltano.loochadroid.campuscloud.dao.RelationDao;
import com.teltano.loochadroid.campuscloud.presenter.TabSelectionView;
import com.teltano.loochadroid.campuscloud.view.RelationView;
import com.teltano.loochadroid.cachebean.BlobCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.model.server.Relation;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.presenter.CursorListPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class RelationPresenter extends CursorListPresenter<RelationView> implements TabSelectionView<RelationView> {
    /**
     * Last string entity received for tab 2, which is passed on to showRelationError.
     */
    private String unlockResult;
    /**
     * Page indexes sent for tabs 0 and 1. Each is reset to 0 by a mode "0" refresh and set to 1
     * once that tab returns an entity.
     */
    public int relationPage = 0;
    public int passivePage = 0;
    public int pendingPage = 0;
    /**
     * Set by onFirstStart so the first onResume does not refresh a second time; onResume clears it
     * afterwards.
     */
    private boolean skipRefresh = false;
    private int type;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        skipRefresh = true;
    }

    @Override
    public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
        // A mode "0" refresh restarts only the current tab's page at 0.
        if (TextUtils.equals(getRefreshMode(), "0")) {
            if (type == 0) {
                this.relationPage = 0;
            } else if (type == 1) {
                this.passivePage = 0;
            }
        }
        return type == 0 ? ChatProcessorRegistry.getProcessor(RelationDao.class).fetchRelations(String.valueOf(relationPage))
                : type == 1 ? ChatProcessorRegistry.getProcessor(RelationDao.class).fetchReverseRelations(String.valueOf(passivePage))
                : type == 2 ? ChatProcessorRegistry.getProcessor(RelationDao.class).getCurrentUserId() : null;
    }

    @Override
    public void onResponse(HttpResult<Object> result) {
        // Status "0" with an entity marks tab 0 or 1 as past its first page. Tab 2 treats the
        // entity as a String and forwards it.
        if (TextUtils.equals(result.getStatusCode(), "0") && result.getEntity() != null) {
            if (type == 0) {
                relationPage =1;
            } else if (type == 1) {
                passivePage = 1;
            }else if(type == 2) {
                unlockResult = (String) result.getEntity();
                getView().showRelationError(unlockResult);
            }
        } else if (TextUtils.equals(result.getStatusCode(), "0") && result.getEntity() == null) {
            // A status "0" reply with no entity, while the tab is still on page 0, pushes an empty
            // list: tab 0 replaces the shown list and tab 1 appends to it.
            if (type == 0) {
                if(relationPage==0)
                getView().showRelations(new ArrayList<Relation>());
            } else if (type == 1) {
                if(passivePage==0)
                getView().appendRelations(new ArrayList<Relation>());
            }
        }
    }

    /**
     * Tab 2 has no local rows, so it gets no URI and no selection.
     */
    @Override
    public Uri getContentUri() {
        return type != 2 ? ExtendedContentUris.URI_UNIVERSE_DATA : null;
    }

    @Override
    public String getSelection() {
        return type != 2 ? "_type=? AND _user_id = ? " : null;
    }

    @Override
    public String[] getSelectionArgs() {
        String[] selectionArgs = null;
        // Each tab keys its rows by a type string. Tab 0 uses the Relation class name, and tab 1
        // appends "passive", giving "com.teltano.loochadroid.model.server.Relationpassive". Tab 2
        // leaves the args null.
        if (type == 0) {
            selectionArgs = new String[]{Relation.class.getName(),
                    LoochaSettings.getLoginUserId()};
        } else if (type == 1) {
            selectionArgs = new String[]{Relation.class.getName()
                    + "passive", LoochaSettings.getLoginUserId()};
        } else if (type == 2) {
        }
        return selectionArgs;
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        if (type != 2) {
            List<Relation> relations = new ArrayList<>();
            BlobCache<Relation> blob = new BlobCache<>();
            // Rows whose blob decodes to null are skipped. A null or empty cursor leaves the view
            // untouched.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    blob.loadBlob(cursor, Relation.class);
                    if (blob.data != null) {
                        relations.add(blob.data);
                    }
                } while (cursor.moveToNext());
                if (type == 0) {
                    getView().showRelations(relations);
                } else if (type == 1) {
                    getView().appendRelations(relations);
                }
            }
        }
    }

    @Override
    public void selectTab(int type) {
        // type is set before refreshData and initLoader3 because loadData and the selection
        // methods read it.
        this.type = type;
        this.refreshData();
        if (this.type != 2) {
            this.initLoader3();
        }
        getView().setTitle3(null);
    }

    @Override
    public void unlock(int type) {
        this.type = type;
        // A value of -1 means no cost is available yet: the user is told to wait and a credit
        // refresh starts instead of the dialog.
        long credit = ActionCreditProcessor.getInstance().getDecreaseCreditMax(String.valueOf(1001));
        if (credit != -1L) {
            showUnlockDialog(getContext().getResources().getString(R.string.secret_crush_unlock_dialog_message), credit);
        } else {
            ToastHelper.showToast(getContext(), R.string.wait_sync_credit, Toast.LENGTH_SHORT);
            ActionCreditProcessor.getInstance().refresh();
        }
    }

    private CustomDialog unlockDialog;

    /**
     * The dialog is built on first use and reused after that. Later calls only replace its message
     * and its right title, which shows the cost with a minus sign, e.g. credit 5 shows "-5".
     */
    private void showUnlockDialog(String message, final long credit) {
        if (unlockDialog == null) {
            unlockDialog = new CustomDialog.Builder(getContext())
                    .setTitleIcon(R.drawable.ic_credit_decrease_new)
                    .setTitleRes(R.string.secret_crush_unlock_dialog_title)
                    .setMessage(message)
                    .setRightTitle("-" + credit)
                    .setRightTitleColor(getContext().getResources().getColor(R.color.custom_dialog_title))
                    .setPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming shows a sending message and starts the unlock loader
                            // under id_unlock, with the credit in its args.
                            showMessageRes(R.string.pm_sending);
                            Bundle args = new Bundle();
                            args.putLong("credit", credit);
                            initLoader(R.id.id_unlock, args, new CreditUnlockLoader(getContext(), RelationPresenter.this));

                        }
                    })
                    .setNegativeButtonRes(R.string.cancel, null)
                    .create();
        } else {
            unlockDialog.setContentText(message);
            unlockDialog.setRightTitleText("-" + credit);
        }
        unlockDialog.show();
    }

    public static class CreditUnlockLoader extends NetworkDataLoader {
        public CreditUnlockLoader(Context context, RelationPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
            // Reads the credit that showUnlockDialog put into the args and passes it to
            // RelationDao.fetchRelationsById.
            long credit = getArgs().getLong("credit");
            return ChatProcessorRegistry.getProcessor(RelationDao.class).fetchRelationsById(credit);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (HttpResult) data);
        }

        @Override
        public void handleResult(Loader loader, HttpResult data) {
            // The base handling runs first; the presenter is notified only while one is still
            // attached.
            super.handleResult(loader, data);
            if (getPresenter() != null) {
                ((RelationPresenter) getPresenter()).onUnlockResult(loader, data);
            }
        }
    }

    public void onUnlockResult(Loader<HttpResult<Object>> loader, HttpResult<Object> data) {
        // Success reloads the cursor and clears the shown relations. Status "-1", 96 and 98 each
        // have their own toast, and every other code gets a generic unlock error.
        if ("0".equals(data.getStatusCode())) {
            this.initLoader3();
            getView().clearRelations();
        } else if ("-1".equals(data.getStatusCode())) {
            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
        } else if (String.valueOf(96).equals(data.getStatusCode())) {
            ToastHelper.showToast(getContext(), R.string.credit_not_enough, Toast.LENGTH_SHORT);
        } else if (String.valueOf(98).equals(data.getStatusCode())) {
            ToastHelper.showToast(getContext(), R.string.wait_sync_credit, Toast.LENGTH_SHORT);
        }else {
            ToastHelper.showToast(getContext(), R.string.secret_crush_unlock_error, Toast.LENGTH_SHORT);
        }
        // The loader is destroyed and the progress dismissed on every outcome, which frees the
        // id_unlock id for the next confirm.
        destroyLoader(loader.getId());
        dismissProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume except the one right after onFirstStart refreshes the currently selected
        // tab, and restarts its cursor loader for tabs 0 and 1.
        if (!skipRefresh) {
            this.refreshData();
            if (this.type != 2) {
                this.initLoader3();
            }
        }
        skipRefresh = false;
    }
}
