/*
 * Looks up friends whose pinyin, mobile, or alias-or-name matches a typed word and hands the
 * resulting cursor to the view. An empty word clears the list instead of querying. setUrl puts the
 * word in a Bundle and restarts a cursor loader under R.id.local_data. Restarting the same id
 * replaces any search still in progress. The callbacks turn the word into LIKE patterns over the
 * friends URI, sort by pinyin, and deliver the cursor only while a view is attached.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.UrlPresenter;
import com.teltano.loochadroid.campuscloud.view.CursorDataView;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.presenter.LoaderPresenter;

public class ContactSearchPresenter extends LoaderPresenter<CursorDataView> implements UrlPresenter<CursorDataView>{

    @Override
    public void setUrl(String url) {
        // Null or empty input shows a null cursor and starts no loader.
        if(TextUtils.isEmpty(url)){
            getView().showCursor(null);
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("key_search_word",url);
            restartLoader(R.id.local_data, bundle, searchCallbacks);
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> searchCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String text = args.getString("key_search_word");
            // Both state columns must equal the first two arguments. The alias is matched only
            // when it is non-blank after trimming, otherwise the name is matched.
            String selection = "_user_state=? AND _friend_state=? AND (_pinyin like ? OR _mobile like ? OR case when _alias is not null and length(trim(_alias))>0 then _alias like ? else _name like ? end)";
            text = "%" + text + "%";
            // Worked example: the word li becomes %li% here. Dropping its first character gives
            // li%, so the pinyin pattern is "% li%" and matches li only after a space inside the
            // pinyin.
            String likePinyinStrPrefix = "% " + text.substring(1, text.length());
            // The mobile pattern keeps only the trailing wildcard, so li% matches numbers that
            // start with the word. Alias and name use %li% and match anywhere.
            String likeMobileStr = text.substring(1, text.length());
            // The argument order must follow the placeholders: two states, then pinyin, mobile,
            // alias and name.
            String[] selectionArgs = new String[]{String.valueOf(2), String.valueOf(2), likePinyinStrPrefix, likeMobileStr, text, text};
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ProviderUris.URI_FRIENDS);
            loader.setSelection(selection);
            loader.setSelectionArgs(selectionArgs);
            loader.setSortOrder("_pinyin");
            return loader;
        }
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverCursor(loader,(Cursor)data);

        }
        public void deliverCursor(Loader<Cursor> loader, Cursor data){
            // Guards against a load that finishes after the view has been detached.
            if(getView() != null){
                getView().showCursor(data);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };
}
