/*
 * Backs a compose screen for a post with text and images. Picked or captured images are added to
 * cacheFileList and shown in a horizontally scrolling grid that ends in an "add" cell. On publish
 * the draft is either returned to the calling Activity as a result Intent, or, when the launching
 * Intent carries "new_send", submitted directly through UploadManager. In the direct case
 * sendCallback reports the outcome. The control and its ImageAdapter share the same cacheFileList
 * instance, and the sending flag decides whether the publish button is enabled. inflateContent
 * reads windowWidth, sending, showTitle, userAvatar and userName, so their setters must run before
 * it to take effect.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.download.LoadableBigImageView;
import com.teltano.loochadroid.ui.controls.download.UserAvatarLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CompeteBetView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.ui.dialog.PkCompeteBetView;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.PhotoPicker;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.UploadProgressReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewsSendControl extends AbstractAsyncControl implements View.OnClickListener,
        RemindFriendsGridView.GridCountChangeListener,CompeteBetView.OnBetListener{//动弹发送界面
    /**
     * Grid adapter with one cell per item of the shared file list, plus a trailing "add image"
     * cell. It caps the total cell count when maxCount is positive.
     */
    public static class ImageAdapter extends BaseAdapter {
        public class ViewHolder{
            public LoadableBigImageView imageView;
            public ImageView deleteView;
            public TextView addTextView;
        }
        /**
         * Only changes the text, icon and padding of the trailing add cell; image cells are
         * unaffected.
         */
        private boolean challengeMode = false;
        /**
         * Any value of zero or below means no cap; getCount applies it only when it is positive.
         */
        private int maxCount = -1;
        public void setChallengeMode(boolean challengeMode) {
            this.challengeMode = challengeMode;
        }
        /**
         * Held weakly so the adapter does not keep the listener alive; once it is collected,
         * getClickListener returns null and newly built cells get no click listener.
         */
        private WeakReference<OnClickListener> clickListenerRef;
        private void setClickListener(OnClickListener clickListener) {
            this.clickListenerRef = new WeakReference<OnClickListener>(clickListener);
        }
        private OnClickListener getClickListener(){
            if(this.clickListenerRef != null){
                return this.clickListenerRef.get();
            }
            return null;
        }

        /**
         * Holds the same list reference the control passes in, so the control's adds and removes
         * show up after notifyDataSetChanged. It must be set before the grid asks for a count, or
         * getCount throws on null.
         */
        private ArrayList<SyncFileCache> items;
        public void setItems(ArrayList<SyncFileCache> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // One extra cell for the add button. With 3 items and maxCount -1 the count is 4; with
            // maxCount 3 it is min(3, 4) = 3, so positions 0 to 2 are all images and the add cell
            // is never reached.
            int count = this.items.size()+1;
            if(maxCount > 0){
                count = Math.min(maxCount,count);
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the list belong to the add cell, which has no backing item.
            if(position < this.items.size() ){
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        public void setMaxCount(int maxCount){
            this.maxCount = maxCount;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are built once per view type; the type is fixed by getItemViewType, so
            // recycled views always match the layout expected here.
            if(convertView == null){
                ViewHolder viewHolder = new ViewHolder();
                View itemView;
                if(getItemViewType(position) == 0){
                    itemView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.layout_show_image_item,null);
                    viewHolder.imageView = (LoadableBigImageView) itemView.findViewById(R.id.id_image_show);
                    viewHolder.deleteView= (ImageView) itemView.findViewById(com.teltano.loochashareutil.R.id.id_image_delete);
                    // The position tags are written only when the cell is first built; onClick
                    // reads them back to decide which file to open or delete.
                    viewHolder.imageView.setTag(com.teltano.loochadroid.R.id.indexPosition, position);
                    viewHolder.deleteView.setTag(com.teltano.loochadroid.R.id.position, position);
                    viewHolder.imageView.setOnClickListener(getClickListener());
                    viewHolder.deleteView.setOnClickListener(getClickListener());
                }else{
                    itemView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.layout_add_image_item,null);
                    viewHolder.addTextView = (TextView) itemView.findViewById(R.id.id_textview_add_image);
                    viewHolder.addTextView.setOnClickListener(getClickListener());
                }
                itemView.setTag(viewHolder);
                convertView = itemView;
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if(getItemViewType(position) == 0) {
                SyncFileCache localItem = items.get(position);
                // Items of type 5 show their subUri when one is set and fall back to localUri
                // otherwise; every other item shows localUri.
                if (localItem.getType() == 5) {
                    if (!StringUtils.isBlank(localItem.getSubUri()))
                        viewHolder.imageView.loadImage(localItem.getSubUri());
                    else
                        viewHolder.imageView.loadImage(localItem.localUri);

                } else {
                    viewHolder.imageView.loadImage(localItem.localUri);

                }
            }else{
                // Outside challenge mode the add cell keeps the text and drawable from its layout.
                if(challengeMode){
                    viewHolder.addTextView.setText(R.string.add_pk_image);
                    viewHolder.addTextView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_pk_image_add,0,0);
                    viewHolder.addTextView.setCompoundDrawablePadding(resources().getDimensionPixelSize(R.dimen.padding_extra));
                    viewHolder.addTextView.setPadding(0,resources().getDimensionPixelSize(R.dimen.pk_padding),0,resources().getDimensionPixelSize(R.dimen.pk_padding));
                }
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // 0 marks an image cell and 1 marks the trailing add cell; getViewTypeCount returns 2
            // to match.
            return position < items.size() ? 0 : 1;
        }
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        /**
         * Uses application resources, because the adapter is static and holds no Context of its
         * own.
         */
        private Resources resources(){
            return BaseApplication.getInstance().getResources();
        }
    }

    protected View uploadGroup;
    protected TextView remindFriendView,addTagsView;
    protected CustomDialog betDialog;
    protected CompeteBetView betView;
    /**
     * Read only in initImageList, so it must be set before inflateContent to affect the add cell.
     */
    public boolean challengeState;

    private HorizontalScrollView scrollView;
    private GridView gridView;
    private ImageAdapter imageAdapter;
    private UserAvatarLoadableImageView avatarView;
    private TextView nameView,timeView;
    private CustomDialog fetchPhotoDialog;
    private View indicatorView;
    /**
     * windowWidth sizes each grid cell at windowWidth / 2.5; gridWidth keeps the last computed
     * total so the posted scroll can use it.
     */
    private int windowWidth,gridWidth;
    /**
     * Filled only in the sending state, with the localUri of each cached file.
     */
    private List<String> nameList;
    private String weblink;
    private View atAvatarGroup;
    private RemindFriendsGridView remindFriendsGrid;
    private String userAvatar;
    private String userName;
    public NewsSendControl(Context context) {
        super(context);
        setData(null, null);
    }
    public NewsSendControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setData(null, null);
    }
    /**
     * Null arguments are replaced by an empty list and a fresh SpaceMessage, so later code can use
     * both without null checks. The list is then trimmed with the subclass's photo limit.
     */
    private void setData(ArrayList<SyncFileCache> fileCacheList, SpaceMessage message){
        this.cacheFileList = fileCacheList==null ? new ArrayList<SyncFileCache>() :fileCacheList;
        this.spaceMessage = message==null?new SpaceMessage():message;
        trimPhotos();
    }
    public NewsSendControl(Context context, ArrayList<SyncFileCache> fileCacheList, SpaceMessage message ){
        super(context);
        setData(fileCacheList,message);
    }
    public void handleSelection(String selectionId) {
        if("selection_image".equals(selectionId)){
            openGallery();
        }else if("selection_video".equals(selectionId)){
            openVideo();
        }else if("selection_camera".equals(selectionId)){
            openCamera();
        }else if("selection_take_video".equals(selectionId)){
            openTakeVideo();
        }else if("selection_music".equals(selectionId)){
            openMusic();
        }else if("selection_image_or_camera".equals(selectionId)){
            getFetchPhotoDialog().show();
        }
    }

    /**
     * Writes the current file list and message into the given bundle under "cacheFileList" and
     * "space_message".
     */
    @Override
    public void onRestoreState(Bundle outState) {
        outState.putSerializable("cacheFileList", cacheFileList);
        outState.putSerializable("space_message", spaceMessage);
    }

    /**
     * Reads back the keys stored above, only when each is present; a missing bundle or key leaves
     * the current values as they are.
     */
    @Override
    public void onSaveState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("cacheFileList")) {
                cacheFileList = (ArrayList<SyncFileCache>) savedInstanceState
                        .getSerializable("cacheFileList");
            }
            if (savedInstanceState.containsKey("space_message")) {
                spaceMessage = (SpaceMessage) savedInstanceState.getSerializable("space_message");
            }
        }
    }

    /**
     * Bit mask tested by hasFlag; it defaults to 2.
     */
    public void setRequiredFlag(int requiredFlag){
        this.requiredFlag = requiredFlag;
    }
    public void setUserAvatar(String userAvatar){
        this.userAvatar = userAvatar;
    }
    public void setUserName(String userName){
        this.userName = userName;
    }
    /**
     * Must be set before layout, since updateGridLayout multiplies it into the grid width; 0 gives
     * a zero-width grid.
     */
    public void setWindowWidth(int windowWidth) {
        this.windowWidth = windowWidth;
    }
    public void setSending(boolean sending) {
        this.sending = sending;
    }
    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public void setChallengeState(boolean challengeState) {
        this.challengeState = challengeState;
    }
    public ImageAdapter getmShowAdapter(){
        return this.imageAdapter;
    }

    public void setForHome(boolean forHomePage){
        this.forHomePage = forHomePage;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_news_send;
    }
    protected void setEditHint(EditText editText){}
    @Override
    public void inflateContent(Context context) {
        super.inflateContent(context);
        onPreInit();
        editText = (EditText) findViewById(R.id.id_campus_edit_content);
        setEditHint(editText);
        publishButton = (Button) findViewById(R.id.id_campus_publish);
        avatarView = (UserAvatarLoadableImageView) findViewById(R.id.id_space_message_item_avatar);
        nameView = (TextView) findViewById(R.id.id_space_message_item_name);
        timeView = (TextView) findViewById(R.id.id_space_message_item_time);
        remindFriendView = (TextView) findViewById(R.id.id_remind_friend);
        addTagsView = (TextView)findViewById(R.id.id_add_tags);
        uploadGroup = findViewById(R.id.id_message_item_upload_group);
        atAvatarGroup = findViewById(R.id.id_at_avatar_group);
        remindFriendsGrid = (RemindFriendsGridView) findViewById(R.id.id_photo_grid);
        if(remindFriendsGrid!=null){
            remindFriendsGrid.init();
            remindFriendsGrid.setGridCountChangeListener(this);
        }
        if(addTagsView!=null)
            addTagsView.setVisibility(View.GONE);
        initImageList();
        bindHeader();
        onGridCountChanged();
        // Rebuilds a screen that is already sending: it shows the upload group, restores the title
        // and locks both the editor and the publish button.
        if(sending){
            uploadGroup.setVisibility(View.VISIBLE);
            if(nameList ==null){
                nameList =new ArrayList<String>();
            }
            nameList.clear();
            for(SyncFileCache cacheFile : cacheFileList){
                nameList.add(cacheFile.localUri);
            }
            editText.setText(showTitle);
            editText.setEnabled(false);
            publishButton.setEnabled(false);
            publishButton.setClickable(false);
            publishButton.setTextColor(getResources().getColor(R.color.text_disable));
        }
        limitView = (TextView) findViewById(R.id.id_campus_edit_content_limit);
        limitView.setVisibility(View.GONE);
        // With a positive limit, the counter shows remaining/limit and a LengthFilter stops input
        // at the limit. For a limit of 140 and 20 typed characters it shows "120/140".
        if(getInputLimit()>0){
            limitView.setVisibility(View.VISIBLE);
            limitView.setText(String.valueOf(getInputLimit())+"/"+getInputLimit());
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getInputLimit())});
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int before, int count) {

                }
                @Override
                public void afterTextChanged(Editable s) {
                    int text = s.length();
                    limitView.setText(String.valueOf(getInputLimit()-text)+"/"+getInputLimit());
                }
            });
        }
        // Keeps the parent from intercepting drags that start inside the editor, so the text can
        // scroll, and releases the parent on ACTION_UP. Returning false lets the EditText still
        // handle the event itself.
        editText.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch(v.getId()){
                    case R.id.id_campus_edit_content:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK){
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                        break;
                }
                return false;
            }
        });
    }
    /**
     * Runs only when a positive limit is exceeded, and removes the earliest photos in list order.
     * With a limit of 9 and 12 files, 11 of them photos, more = 2, so the first two photos go; if
     * more is zero or negative the loop does nothing.
     */
    protected void trimPhotos(){
        if(getPhotoLimit()>0 && cacheFileList.size()>getPhotoLimit()){
            List<SyncFileCache> oldPics = new ArrayList<>();
            for(SyncFileCache cache: cacheFileList){
                SyncFile syncFile = cache.syncFile;
                if(String.valueOf(3).equals(syncFile.type)){
                    //is photo
                    oldPics.add(cache);
                }
            }
            int more = oldPics.size() - getPhotoLimit() ;
            for(int i=0;i<more;++i){
                cacheFileList.remove(oldPics.get(i));
            }
        }
    }
    /**
     * -1 means no limit; both trimPhotos and the adapter cap ignore values of zero or below.
     */
    protected int getPhotoLimit() {
        return -1;
    }
    protected int getInputLimit(){return -1;}
    protected EditText editText;
    protected Button publishButton;
    protected TextView limitView;
    /**
     * Builds the dialog once and reuses it, but resets the bet view on every call so each showing
     * starts fresh.
     */
    protected CustomDialog getBetDialog(){
        if(betDialog == null){
            betView = new PkCompeteBetView(getContext());
            betView.setBeterVisibility(View.GONE);
            betView.setNeedChooseBet(false);
            betView.setOnDismissListener(this);
            betDialog = new CustomDialog.Builder(getContext())
                    .setTitle4(getContext().getString(R.string.bet_now))
                    .setTitleBackground(com.teltano.loochadroid.R.drawable.bg_pk_bet_dialog_head)
                    .setTitleColor(getResources().getColor(com.teltano.loochadroid.R.color.white))
                    .setContentView2(betView)
                    .setTitleIcon(R.drawable.ic_credit_addition).create();
        }
        if(betView!=null)
            betView.resetBet();
        return betDialog;
    }
    protected void onPreInit() {
    }

    /**
     * Gives the adapter this control as its click listener and the shared cacheFileList as its
     * items, then sizes the grid. The indicator starts hidden until more than one file is added.
     */
    protected void initImageList() {
        scrollView = (HorizontalScrollView) findViewById(R.id.id_image_scroll);
        gridView = (GridView) findViewById(R.id.id_send_cachefile);
        imageAdapter = new ImageAdapter();
        imageAdapter.setMaxCount(getPhotoLimit());
        if(challengeState){
            imageAdapter.setChallengeMode(challengeState);
        }
        imageAdapter.setClickListener(this);
        imageAdapter.setItems(cacheFileList);
        gridView.setAdapter(imageAdapter);

        updateGridLayout();

        indicatorView = findViewById(R.id.id_layout_indicator);
        setImageGalleryIndicator(false);
    }
    /**
     * Fills the header with the stored avatar and name and with the current time, formatted by the
     * app's date pattern string.
     */
    protected void bindHeader() {
        publishButton.setOnClickListener(this);
        if(remindFriendView!=null)
            remindFriendView.setOnClickListener(this);
        if(addTagsView!=null){
            addTagsView.setOnClickListener(this);
        }
        avatarView.loadImage(userAvatar);
        nameView.setText(userName);
        timeView.setText(DateUtils2.formatWithPattern(System.currentTimeMillis(), getContext().getString(com.teltano.loochadroid.R.string.show_image_date_formate)));

    }


    protected void setImageGalleryIndicator(boolean visible) {
        if (indicatorView != null) {
            indicatorView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onGridCountChanged() {
        // Shows the mentioned-friends avatar group only when the grid exists and reports at least
        // one friend.
        setAtAvatarVisible(remindFriendsGrid==null ? false : remindFriendsGrid.getAtFriendsCount()!=0);
    }

    private void setAtAvatarVisible(boolean visible){
        if(atAvatarGroup != null){
            atAvatarGroup.setVisibility(visible?View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hook that can stop publish clicks; this class never blocks them.
     */
    protected boolean isPublishBlocked(){
        return false;
    }

    /**
     * Dispatches on view id: an image cell, a delete icon, the add cell, the remind-friend view
     * and the publish button. Other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_image_show:
                // Opens GalleryBrowser on the full list at the tapped index; the size check skips
                // positions that no longer exist after deletions.
                int position = (Integer) v.getTag(com.teltano.loochadroid.R.id.indexPosition);
                if(cacheFileList.size() > position) {
                    Intent intent = new Intent(getContext(), GalleryBrowser.class);
                    intent.putExtra("cacheFileList", cacheFileList);
                    intent.putExtra("mediaSetId", 1L);
                    if (position != -1) {
                        intent.putExtra("pic_index", position);
                    }
                    getContext().startActivity(intent);
                }
                break;
            case com.teltano.loochashareutil.R.id.id_image_delete:
                int pos = (Integer) v.getTag(com.teltano.loochadroid.R.id.position);
                // Ignores a tag that points past the current list, so a stale index cannot remove
                // the wrong position or throw.
                if (cacheFileList.size() > pos) {
                    removeCacheFile(pos);
                }
                break;
            case R.id.id_textview_add_image:
                getFetchPhotoDialog().show();
                break;
            case R.id.id_remind_friend:
               remindFriendsGrid.selectFriends();
                break;
            case R.id.id_campus_publish:
                if(!isPublishBlocked()){
                    showEmpty2();
                }
                break;
        }
    }

    /**
     * Removes by index from the shared list, then refreshes the grid width and the publish button
     * state.
     */
    protected void removeCacheFile(int pos) {
        cacheFileList.remove(pos);
        if(imageAdapter!=null){
            imageAdapter.setItems(cacheFileList);
        }
        refreshImageList();
    }
    /**
     * True only when every bit of flag is set. With the default 2: hasFlag(2) is true, hasFlag(1)
     * is false, and hasFlag(3) is false because 2 & 3 = 2.
     */
    protected boolean hasFlag(int flag){
        return (requiredFlag & flag)==flag;
    }
    protected int requiredFlag = 2;
    protected Stationery getStationery(){
        return null;
    }

    private boolean forHomePage = true;//是否仅发彩云首页

    /**
     * Assumes the host Context is an Activity on both paths, since both cast it to finish with a
     * result.
     */
    protected void showEmpty2() {
        Context context = getContext();
        boolean newSend = false;
        if(context instanceof Activity){
            newSend = ((Activity)context).getIntent().getBooleanExtra("new_send",false);
        }
        // Direct path: submits now and finishes at once with an empty RESULT_OK intent. The upload
        // continues through sendCallback, whose result handler also finishes the same Activity
        // when it succeeds.
        if(newSend){
            sendToServer();
            Intent intent = new Intent();
            ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
            ((Activity) getContext()).finish();
        }else{
            // Deferred path: locks the publish button, then returns the title with any mention
            // text appended, the combined file list, the mention ids and the message, so the
            // caller can do the upload.
            String title = editText.getText().toString();
            Content content = new Content();

            spaceMessage.setContent(content);

            spaceMessage.setForHomePage(isForHomePage());
            sending = true;
            if(uploadGroup !=null)
                uploadGroup.setVisibility(View.VISIBLE);
            publishButton.setEnabled(false);
            publishButton.setClickable(false);
            publishButton.setTextColor(getResources().getColor(R.color.text_disable));
            String atAllInfo = remindFriendsGrid.getAtInfo();
            if(!StringUtils.isBlank(atAllInfo)){
                title +=atAllInfo;
            }
            Intent intent = new Intent();
            intent.putExtra("cacheFileList", getCombineCacheFileList());
            intent.putExtra("sendingImage", sending);
            intent.putExtra("title", title);
            intent.putExtra("at_friend_id_list", remindFriendsGrid.getIdList());
            intent.putExtra ("space_message", spaceMessage);
            ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
            ((Activity) getContext()).finish();
        }

    }

    protected boolean isForHomePage(){
        return this.forHomePage;
    }
    /**
     * Hook for subclasses to add extra files; here it returns the shared list itself, not a copy.
     */
    protected ArrayList<SyncFileCache> getCombineCacheFileList() {
        return cacheFileList;
    }

    /**
     * Disables publish only when the list is empty while sending; in every other case it
     * re-enables it. Because of this, a send with attachments leaves the button enabled.
     */
    protected void beginLeftSwitch() {
        if(publishButton != null) {
            if (cacheFileList.isEmpty() && sending) {
                publishButton.setEnabled(false);
                publishButton.setClickable(false);
                publishButton.setTextColor(getResources().getColor(R.color.text_disable));
            } else {
                publishButton.setEnabled(true);
                publishButton.setClickable(true);
                publishButton.setTextColor(getResources().getColor(R.color.button_text_color));
            }
        }
    }
    /**
     * Does nothing before initImageList has created the adapter.
     */
    protected void refreshImageList(){
        if(imageAdapter!=null){
            imageAdapter.notifyDataSetChanged();
            updateGridLayout();
        }
    }
    /**
     * Sets one column per file plus one for the add cell, so all cells sit in a single row inside
     * the horizontal scroll.
     */
    protected void updateGridLayout(){
        gridView.setVisibility(View.VISIBLE);
        gridView.setNumColumns(cacheFileList.size() + 1);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gridView.getLayoutParams();
        // The width uses the adapter count, which respects maxCount. For windowWidth 1080 each
        // cell is (int)(1080 / 2.5) = 432, so 2 files plus the add cell give 1296.
        gridWidth = imageAdapter.getCount()*((int)(this.windowWidth/2.5));
        params.width=gridWidth;
        gridView.setLayoutParams(params);
        // Scrolling is posted so it runs after the new width is laid out, bringing the right end
        // and the add cell into view.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(gridWidth,0);
                NewsSendControl.this.requestLayout();
            }
        });
        beginLeftSwitch();
    }

    private String showTitle = "";
    protected SpaceMessage spaceMessage;
    protected ArrayList<SyncFileCache> cacheFileList;
    protected boolean sending = false;
    /**
     * Built lazily and reused; list index 0 opens the camera and index 1 opens the gallery.
     */
    protected CustomDialog getFetchPhotoDialog(){
        if(fetchPhotoDialog==null){
            fetchPhotoDialog = new CustomDialog.Builder(getContext())
                    .setTitle4(getContext().getString(R.string.str_campus_waterfall_item_write_label))
                    .setListItems(new String[]{getContext().getString(com.teltano.loochashareutil.R.string.take_photo),
                                    getContext().getString(com.teltano.loochashareutil.R.string.photo_gallery)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int position) {
                                    dialog.dismiss();
                                    switch (position){
                                        case 0:
                                            openCamera();
                                            break;
                                        case 1:
                                            openGallery();
                                            break;
                                    }
                                }
                            })
                    .create();
        }
        return fetchPhotoDialog;
    }

    /**
     * Request code 1 is matched in onActivityResult3.
     */
    public void openCamera(){
        PhotoPicker.takePhoto(getFragment(),(Activity)getContext(),1);
    }

    /**
     * Request code 41 is matched in onActivityResult3.
     */
    public void openGallery(){
        PhotoPicker.pickMultipleImages(getFragment(), (Activity) getContext(), 41);
    }

    public void openVideo(){}
    public void openMusic(){}
    public void openTakeVideo(){}

    private CustomProgressDialog progressDialog;
    /**
     * Created once with a spinner and a sending message, and reused on later calls.
     */
    protected CustomProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(BaseApplication.getInstance().getString(R.string.sending_sms_now));
        }

        return progressDialog;
    }

    /**
     * Acts only on RESULT_OK with non-null data. Codes 1 and 41 both read the "_result_file_list"
     * path list and add it to the draft.
     */
    @Override
    public void onActivityResult3(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data!=null){
            if(requestCode == 1){
                if (data != null) {
                    addFiles(data.getStringArrayListExtra("_result_file_list"));
                }
            }else if (requestCode == 41){
                addFiles(data.getStringArrayListExtra("_result_file_list"));
            }else if(requestCode == 35){
                this.userAvatar = data.getStringExtra("user_avater");
                this.userName = data.getStringExtra("user_name");
                String owner = data.getStringExtra("space_owner_id");
                String space_type = data.getStringExtra("space_type");
                String message_type = data.getStringExtra("message_type");
                String enterprise_id = data.getStringExtra("enterprise_id");
                if(avatarView!=null && !StringUtils.isBlank(userAvatar)){
                    avatarView.loadImage(userAvatar);
                }
                if(nameView!=null && !StringUtils.isBlank(userName)){
                    nameView.setText(userName);
                }
                if(spaceMessage!=null){
                    spaceMessage.setOwner(owner);
                    spaceMessage.setSpace_type(space_type);
                    spaceMessage.setMessage_type(message_type);
                    spaceMessage.setEnterprise_id(enterprise_id);
                }
            }else if(requestCode == 19 ){
                if(data.hasExtra("at_all_info_list")){
                    ArrayList atAllInfos = (ArrayList) data.getSerializableExtra("at_all_info_list");
                    remindFriendsGrid.setAtRecords(atAllInfos);
                }
            }
        }
    }

    /**
     * Skips blank paths; a null list would throw. Each path becomes a new cache entry with id -1
     * appended to the end of the shared list, then the grid is refreshed.
     */
    protected void addFiles(List<String> fileList) {
        for (String file : fileList) {
            if (!StringUtils.isBlank(file)) {
                SyncFileCache fileCache = SyncFileCache.fromFile(file, -1L, 3);
                cacheFileList.add(fileCache);
            }
        }
        if (imageAdapter != null){
            imageAdapter.setItems(cacheFileList);
        }

        refreshImageList();
        // The gallery indicator is shown only once two or more files are present; it is never
        // hidden again here.
        if(cacheFileList.size() > 1) {
            setImageGalleryIndicator(true);
        }
    }

    @Override
    public void onBetSelected(boolean betSelected, int challengeMaxScore, int beterListSize) {

    }


    /**
     * Turns an upload result code into a broadcast and a UI reaction. The work is posted to the
     * static handler so view and toast calls run on that handler's thread.
     */
    private UploadListener sendCallback = new EmptyProgressListener() {
        @Override
        public void onResult(final int result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppLogger.debug("result",result);
                    int status =0;
                    if(result==0){
                        status=0;
                    }else{
                        status=-1;
                    }
                    // Broadcast on every result with an empty file path and status 0 for success
                    // or -1 for any failure.
                    Intent intent = new Intent(BroadcastActions.uploadFileTotalAction);
                    intent.putExtra("file_path","");
                    intent.putExtra("upload_status", status);
                    BaseApplication.getInstance().sendBroadcast(intent);
                    // Success finishes the Activity. -2 and -106 show their own toasts. Every
                    // failure clears sending and updates the publish button.
                    if (result == 0) {
                        ((Activity) getContext()).finish();
                    }else if(result== -2){
                        AppHelper.showToastWithType(getContext().getString(R.string.need_bind_mobile),0,1);
                        sending = false;
                        beginLeftSwitch();
                    }else if(result== -106){
                        AppHelper.showToastWithType(getContext().getString(R.string.pk_accept_error_max_limit),0,1);
                        sending = false;
                        beginLeftSwitch();
                    }else{
                        sending = false;
                        beginLeftSwitch();
                        // Any other code shows a generic failure toast; -1 shows a network error
                        // toast instead; and a code equal to the disallowed-to-post string id
                        // shows no toast here.
                        if(result!=-1 && result != com.teltano.loochadroid.R.string.you_have_been_disallowed_to_post)
                            AppHelper.showToastWithType(getContext().getString(R.string.send_fail),0,1);
                        else if (result==-1){
                            AppHelper.showToast(getContext().getString(com.seltevo.portalclient.R.string.network_error_try_later));
                        }
                    }
                }
            });
        }
    };

    /**
     * Builds the upload payload in a fixed order: the mention id list, the title text, each cached
     * file, and finally the web link. The order is kept by the contents list passed to
     * UploadManager.
     */
    protected void sendToServer(){
        String title = editText.getText().toString();
        ArrayList<Object> contents = new ArrayList<Object>();
        ArrayList<String> savedPath = new ArrayList<String>();
        ArrayList<Long> idList = remindFriendsGrid.getIdList();
        String atAllInfo = null;
        // With mentions present, the mention text is appended to the title, or replaces a blank
        // title, so the post still has text.
        if(idList!=null && !idList.isEmpty()){
            IdList atList = new IdList();
            atList.ids = idList;
            contents.add(atList);
            atAllInfo = remindFriendsGrid.getAtInfo();
            if(!StringUtils.isBlank(title)){
                title += atAllInfo;
            }else{
                title = atAllInfo;
            }
        }
        if(!StringUtils.isBlank(title)){
            contents.add(title);
        }

        //cacheFileList为多媒体数据
        ArrayList<SyncFileCache> mCacheFileList = getCombineCacheFileList();
        // Each file goes into the payload, and its localUri is kept for progress tracking.
        if(!mCacheFileList.isEmpty()){
            int count = mCacheFileList.size();
            for(int i=0;i<count;++i){
                contents.add(mCacheFileList.get(i));
                savedPath.add(mCacheFileList.get(i).localUri);
            }
        }
        // The link is sent as an MContent of type 53 only when it is not blank.
        if(!StringUtils.isBlank(weblink)){
            MContent mContent = new MContent();
            mContent.setType(String.valueOf(53));
            mContent.setMessage(weblink);
            contents.add(mContent);
        }
        Content mContent = new Content();
        spaceMessage.setContent(mContent);
        spaceMessage.setForHomePage(isForHomePage());
        // Progress tracking of the file paths starts only for home-page posts.
        if(isForHomePage()){
            UploadProgressReceiver.getInstance().start(savedPath);
        }
        UploadManager.getInstance().submit(spaceMessage, contents, sendCallback);
        // Set after submit, so the upload group and button state reflect a send already in
        // progress.
        sending = true;
        uploadGroup.setVisibility(View.VISIBLE);
        beginLeftSwitch();
    }

    public void setWeblink(String weblink) {
        this.weblink = weblink;
    }
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * first loads this class, and all of sendCallback's posted work runs there.
     */
    private static  Handler handler = new Handler();
}
