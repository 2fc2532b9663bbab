/*
 * Lets a logged-in user choose the tags they follow for one category, picked by the integer "type"
 * extra (34 when the extra is absent). onCreate starts LoadTagsTask, which reads the stored
 * settings off the UI thread and keeps those whose type string equals the category; applyTags then
 * fills selectedTags and the lower "mine" grid. The upper grid lists preset tags from a resource
 * array, and tapping one adds it to selectedTags or removes it. Tapping a lower-grid cell removes
 * that tag, while a cell with no cursor row opens a dialog for typing a new tag. Confirm sends
 * selectedTags through UploadManager, and onResult closes the page with the type and the list.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.campus.Setting;
import com.teltano.loochadroid.model.server.campus.Settings;
import com.teltano.loochadroid.provider.processor.InformationCacheProcessor;
import com.teltano.loochadroid.provider.processor.SettingProcessor;
import com.teltano.loochadroid.ui.adapter.AdapterTags;
import com.teltano.loochadroid.ui.adapter.CheckableCursorAdapter;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true)
public class ActCampusMySpaceSettings extends SecondaryPageActivity implements
        View.OnClickListener, UploadListener {

    /**
     * Set by setTitleForType only for types 34, 30 and 31; for any other type it stays null and
     * applyExitAnimation falls back to R.string.tags.
     */
    private String title;
    private View tagEditView;

    private GridView systemTagsGrid;
    private GridView mineTagsGrid;

    private CheckableCursorAdapter systemTagsAdapter;
    private CheckableCursorAdapter mineTagsAdapter;

    /**
     * The upper grid's click handler reads the tapped row from this cursor, so it must be the same
     * cursor that systemTagsAdapter displays.
     */
    private MatrixCursor systemTagCursor;
    /**
     * Replaced on every buildMineTagCursor call, so it is always the cursor most recently handed
     * to mineTagsAdapter.
     */
    private MatrixCursor mineTagCursor;

    private View confirmButton;

    /**
     * Category code. 30, 31 and 34 are the only values isSupportedType accepts, and it is compared
     * as a string against Setting.type when loading.
     */
    private int type;
    private LoadTagsTask loadTask;

    /**
     * Stays null until LoadTagsTask finishes, so the upper grid ignores taps made before loading
     * ends. It is also returned to the caller as the "data" extra.
     */
    private ArrayList<String> selectedTags;

    /**
     * Maximum characters allowed in the add-tag input. -1 turns the length filter off.
     */
    private int maxTagLength = 6;
    /**
     * -1 disables the count check in addTag. Integer.MAX_VALUE leaves the count effectively
     * unbounded.
     */
    private int maxTagCount = Integer.MAX_VALUE;
    private CustomDialog addTagDialog;
    private EditText tagInput;

    private CustomProgressDialog progressDialog;
    /**
     * Set by any toggle, removal or add. onResult uses it to choose RESULT_OK over
     * RESULT_CANCELED.
     */
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // type must be set before the task starts, because loadTags filters on it. With no intent
        // it stays 0, which gets no title and is not submitted.
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 34);
        }
        setTitleForType(type);

        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(false);
        }
        // execute() runs onPreExecute synchronously, so the loading dialog is shown from this
        // call, before super.onCreate.
        loadTask = new LoadTagsTask();
        loadTask.execute();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected View applyExitAnimation() {
        // Blank when setTitleForType did not recognise the type.
        if (StringUtils.isBlank(title)) {
            getPageControl().setTitleText(R.string.tags);
        } else {
            getPageControl().setTitleText(title);
        }
        return null;
    }

    @Override
    protected void showLoading() {
        // Views are inflated and listeners wired only once, even if this method is called again.
        if (tagEditView == null) {
            tagEditView = getLayoutInflater().inflate(R.layout.layout_campus_news_tag_edit, null);
            systemTagsGrid = (GridView) tagEditView.findViewById(R.id.id_campus_system_tags);
            systemTagsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (systemTagCursor != null && systemTagCursor.moveToPosition(position)) {
                        String tag = systemTagCursor.getString(systemTagCursor.getColumnIndex("_tag"));
                        boolean isSuccess = false;
                        if (selectedTags != null) {
                            // Toggle: a tag that is already selected is removed. Otherwise addTag
                            // appends it, which can be refused by the count limit.
                            if(selectedTags.contains(tag))
                                isSuccess = selectedTags.remove(tag);
                            else
                                isSuccess = addTag(tag);
                        }
                        // changed becomes true even when addTag refused the tag because of the
                        // limit.
                        if(!changed){
                            changed = true;
                        }
                        // The lower grid is rebuilt only when the list actually changed.
                        // buildMineTagCursor also replaces mineTagCursor.
                        if(isSuccess && mineTagsAdapter != null)
                            mineTagsAdapter.changeCursor(buildMineTagCursor());
                    }
                }
            });

            mineTagsGrid = (GridView) tagEditView.findViewById(R.id.id_campus_mine_tags);
            mineTagsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (mineTagCursor != null) {
                        // A position with no row in mineTagCursor opens the add-tag dialog instead
                        // of removing a tag.
                        if (mineTagCursor.moveToPosition(position)) {
                            String tag = mineTagCursor.getString(mineTagCursor.getColumnIndex("_tag"));
                            if (selectedTags != null)
                                selectedTags.remove(tag);
                            if(!changed){
                                changed = true;
                            }
                            if(mineTagsAdapter != null)
                                mineTagsAdapter.changeCursor(buildMineTagCursor());
                        } else {
                            returnToHome().show();
                        }
                    }
                }
            });

            // Only the preset adapter is built here. The mine adapter is created in applyTags once
            // the saved tags are loaded.
            systemTagsAdapter = createSystemTagsAdapter();
            if (systemTagsAdapter != null)
                systemTagsGrid.setAdapter(systemTagsAdapter);

            confirmButton = tagEditView.findViewById(R.id.id_campus_confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveSettings();
                }
            });
            addPageView(tagEditView);
        }

    }

    /**
     * Type 30 uses the entertainment array and 31 the sports array; 34 and any other type use the
     * hot-topic array. _id is the array index as a string and blank entries are skipped, so
     * ["a","","b"] gives the rows (0,a) and (2,b).
     */
    public CheckableCursorAdapter createSystemTagsAdapter() {
        CheckableCursorAdapter adapter = new AdapterTags(this);

        String tagsArray[] =null;
        if (type == 30) {
            tagsArray =  getResources().getStringArray(R.array.group_entainment_tags);
        } else if(type == 31){
            tagsArray = getResources().getStringArray(R.array.group_sports_tags);
        } else {
            tagsArray = getResources().getStringArray(R.array.group_hottopic_tags);
        }

        // 3 is only the initial capacity. MatrixCursor grows as rows are added.
        systemTagCursor = new MatrixCursor(new String[]{"_id", "_tag"},
                3);
        for(int i = 0;i < tagsArray.length;i++){
            if(!StringUtils.isBlank(tagsArray[i]))
                systemTagCursor.addRow(new Object[]{String.valueOf(i), tagsArray[i]});
        }
        adapter.changeCursor(systemTagCursor);
        return adapter;
    }

    public CheckableCursorAdapter createMineTagsAdapter() {
        AdapterTags adapter = new AdapterTags(this);
        adapter.setRemovable(true);
        adapter.changeCursor(buildMineTagCursor());
        return adapter;
    }
    
    /**
     * Builds a fresh cursor from selectedTags on each call, with _id set to the list index and
     * blank tags skipped. For example, ["x","y"] gives the rows (0,x) and (1,y).
     */
    private MatrixCursor buildMineTagCursor(){
        mineTagCursor = new MatrixCursor(new String[] {"_id",
                "_tag"}, 
                3);
        if (selectedTags != null) {
            for(int i = 0;i < selectedTags.size();i++){
                if(!StringUtils.isBlank(selectedTags.get(i)))
                    mineTagCursor.addRow(new Object[] {String.valueOf(i),
                        selectedTags.get(i)});
            }
        }
        return mineTagCursor;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both cursors are closed and cleared so nothing keeps reading them after the page is
        // gone.
        if (systemTagCursor != null) {
            if (!systemTagCursor.isClosed()) {
                systemTagCursor.close();
            }
            systemTagCursor = null;
        }
        if (mineTagCursor != null) {
            if (!mineTagCursor.isClosed()) {
                mineTagCursor.close();
            }
            mineTagCursor = null;
        }
        if (loadTask != null && !loadTask.isCancelled()) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so applyTags does
            // not touch views after destruction.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Creates the add-tag dialog with its EditText on the first call and reuses it afterwards.
     * Each call reapplies the length filter and clears the input before returning the dialog for
     * the caller to show.
     */
    public CustomDialog returnToHome() {
        if (addTagDialog == null) {
            tagInput = new EditText(this);
            addTagDialog = new CustomDialog.Builder(this)
                    .setTitle(R.string.add_tag)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setContentView2(tagInput)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The input is trimmed. Blank or already-selected tags are ignored,
                            // and changed is set only when a tag is really added.
                            String inputTag = tagInput.getText().toString().trim();
                            boolean isSuccess = false;
                            if(!StringUtils.isBlank(inputTag) && !selectedTags.contains(inputTag)){
                                isSuccess = addTag(inputTag);
                                if(isSuccess && mineTagsAdapter != null){
                                    mineTagsAdapter.changeCursor(buildMineTagCursor());
                                    if(!changed){
                                        changed = true;
                                    }
                                }
                            }

                        }
                    }).setNegativeButton(getString(R.string.cancel), null).create();
        }
        if(tagInput != null){
            // Reapplied on every call, so a changed maxTagLength takes effect the next time the
            // dialog opens.
            if(maxTagLength != -1)
                tagInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxTagLength)});
            tagInput.setText("");
        }
        return addTagDialog;
    }

    @SuppressWarnings("unchecked")
    private boolean addTag(String tag){
        boolean isSuccess = false;
        if(maxTagCount != -1){
            if(selectedTags.size() < maxTagCount){
                selectedTags.add(tag);
                isSuccess = true;
            }else{
                ToastHelper.showToast(this,
                        getString(R.string.tags_count_limit, maxTagCount), Toast.LENGTH_SHORT);
            }
        }else{
            selectedTags.add(tag);
            isSuccess = true;
        }
        return isSuccess;
    }

    class LoadTagsTask extends AsyncTask<String, Integer, List<Setting>> {

        @Override
        protected List<Setting> doInBackground(String... params) {
            return loadTags(params);
        }

        @Override
        protected void onPostExecute(List<Setting> result) {
            applyTags(result);
        }

        /**
         * Keeps the settings whose type string equals the current type, e.g. type 31 keeps the
         * entries with type "31". Any exception returns null, which applyTags treats as no saved
         * tags.
         */
        @SuppressWarnings("deprecation")
		protected List<Setting> loadTags(String... args) {
            List<Setting> allSettings = null;
            List<Setting> targetSettings = null;
            try {
                allSettings = SettingProcessor.getInstance().loadSettings(getApplicationContext());

                targetSettings = new ArrayList<Setting>();
                for (Setting setting : allSettings) {
                    if (setting.type != null && 
                            String.valueOf(type).equals(setting.type)) {
                        targetSettings.add(setting);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                targetSettings = null;
            }
            return targetSettings;
        }

        /**
         * Runs on the UI thread from onPostExecute. It hides the loading dialog, replaces the list
         * contents with the loaded tags in order, and attaches the mine adapter.
         */
        protected void applyTags(List<Setting> result) {
            hideProgress();
            // The list is created once and then cleared, so the same list object is kept across
            // loads.
            if (selectedTags == null) {
                selectedTags = new ArrayList<String>();
            }
            selectedTags.clear();
            if (result != null) {
                for (Setting setting : result) {
                    selectedTags.add(setting.tag);
                }
            }
            mineTagsAdapter = createMineTagsAdapter();
            // Relies on showLoading having already set mineTagsGrid.
            if (mineTagsAdapter != null)
                mineTagsGrid.setAdapter(mineTagsAdapter);

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // 0 selects the loading message rather than the submit message.
            showProgress(0);
            super.onPreExecute();
        }
    }

    private void setTitleForType(int type) {
        switch (type) {
            case 34: {
                title = getResources().getString(R.string.hotpoint);
                break;
            }
            case 30: {
                title = getResources().getString(R.string.entertainment);
                break;
            }
            case 31: {
                title = getResources().getString(R.string.sports);
                break;
            }

            default: {

            }
        }
    }
    
    /**
     * A single dialog is created lazily and reused. 0 shows the loading text and any other value
     * shows the submit text.
     */
    private void showProgress(int type){
        if(progressDialog == null){
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if(type == 0){
            progressDialog.setMessage(getResources().getString(R.string.loading_tag_info));
        }else{
            progressDialog.setMessage(getResources().getString(R.string.submit_tag_info));
        }
        progressDialog.show();
    }
    
    private void hideProgress(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Builds one Setting per selected tag, each carrying the same type string, and submits them
     * even when the list is empty. For an unsupported type the page finishes without setting a
     * result.
     */
    private void saveSettings() {
        Settings settings = new Settings();
        settings.type = String.valueOf(type);
        if (selectedTags != null) {
            for (String tag : selectedTags) {
                Setting setting = new Setting();
                setting.type = String.valueOf(type);
                setting.tag = tag;
                settings.addSetting(setting);
            }
        }
        if (isSupportedType(type)) {
            // This activity is the UploadListener, so the outcome arrives in onResult.
            UploadManager.getInstance().submitAlternate(settings, null,this);
            showProgress(1);
        } else {
            finish();
        }
    }

    private boolean isSupportedType(int type) {
        return type == 30 ||
                type == 31 ||
                type == 34;
    }

    @Override
    public void onSuccess(int transactionId) {

    }

    @Override
    public void onResult(int transactionId) {
        // View.post puts the dismissal on the main thread's queue, whatever thread onResult is
        // called on.
        tagEditView.post(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
        // Transaction id 0 counts as success. Any other value posts a network-error toast and
        // keeps the page open so the user can retry.
        if(transactionId == 0){
            Intent intent = new Intent();
            intent.putExtra("type", type);
            intent.putExtra("data", selectedTags);
            // When nothing changed the result is RESULT_CANCELED, but it still carries the type
            // and the tag list. When something changed, the cached information for this type is
            // deleted before RESULT_OK is returned.
            if (!changed) {
                setResult(RESULT_CANCELED, intent);
            } else {
                InformationCacheProcessor.getInstance().deleteInformationByType(String.valueOf(type));
                setResult(RESULT_OK, intent);
            }
            finish();
        }else{
            if(tagEditView != null){
                tagEditView.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showToast(BaseApplication.getInstance(),
                                BaseApplication.getInstance().getResources().getString(R.string.network_error_failed),
                                Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    }
}
