/*
 * Shows one stored space message in detail, together with its group's title. The message id and
 * large-image url from the launching intent become loader arguments. MessageDetailLoader reads the
 * message row and its child contents in loadInBackground, and showMessageDetail hands the bean to
 * the view. If the intent carries a Group, a RealTimeInfoTask fetches its real-time info, and
 * onRealTimeInfo sets the title to the announcement or a hint. The group, id and image url are
 * kept across onSaveState and onRestoreState, and onStart shows the kept group.
 */
package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.MContentList;
import com.teltano.loochadroid.cachebean.PlainMessageCacheBean;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.presenter.LoadingPresenter;
import com.teltano.loochadroid.campuscloud.view.GroupDetailView;
import com.teltano.loochadroid.loader2.AsyncPresenterLoader;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.GroupRealTimeInfo;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.ui.controls.NewGroupGroupDetailControl;
import com.teltano.presenter.LoaderPresenter;

import java.util.List;

public class MessageDetailPresenter extends LoaderPresenter<GroupDetailView> implements LoadingPresenter<GroupDetailView>,
        NewGroupGroupDetailControl.RealTimeInfoListener {

	private String messageId;
	private String largeImage;
	private NewGroupGroupDetailControl.RealTimeInfoTask detailControl;
	private Group group;

    @Override
    public void onFirstStart() {
        super.onFirstStart();
        Intent intent = getContext().getIntent();
		if(intent!=null) {
			messageId = intent.getStringExtra("message_id");
			largeImage = intent.getStringExtra("large_image");
			Bundle args = new Bundle();
			args.putString("message_id", messageId);
			args.putString("large_image", largeImage);
			// initLoader keeps an existing loader with this id, and its result, instead of
			// starting a new one.
			initLoader(R.id.id_message,args,new MessageDetailLoader(getContext(),this));
			this.group = (Group) intent.getSerializableExtra("group");
			if(this.group!=null){
				detailControl = new NewGroupGroupDetailControl.RealTimeInfoTask( group.getId(), this);
				// The task is kept in a field so onDestroy can cancel it.
				detailControl.execute(2, new Void[0]);
			}
		}
    }

	@Override
	public void onSaveState(Bundle outState) {
		// Only non-null values are written; onRestoreState then reads a missing key back as null.
		super.onSaveState(outState);
		if(group!=null){
			outState.putSerializable("group",group);
		}
		if(messageId!=null){
			outState.putString("message_id",messageId);
		}
		if(largeImage!=null){
			outState.putString("large_image",largeImage);
		}
	}
	@Override
	public void onRestoreState(Bundle outState) {
		super.onRestoreState(outState);
		group = (Group) outState.getSerializable("group");
		messageId = outState.getString("message_id");
		largeImage = outState.getString("large_image");

	}
	@Override
	public void onStart() {
		super.onStart();
		// The group, whether restored from saved state or read in onFirstStart, is shown again on
		// each start.
		if(this.group!=null){
			getView().showGroup(this.group);
		}
	}
	private static class MessageDetailLoader extends AsyncPresenterLoader {
        /**
         * Set during loadMessageDetail and read when the result is delivered, so
         * deliverMessageDetail passes the id of the last load.
         */
        String messageId;
		public MessageDetailLoader(Context context, MessageDetailPresenter presenter) {
			super(context, presenter);
		}
		@Override
		public PlainMessageCacheBean loadInBackground() {
			return loadMessageDetail();
		}

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverMessageDetail(loader, (PlainMessageCacheBean) data);
        }

		public PlainMessageCacheBean loadMessageDetail(){
			Bundle args = getArgs();
			messageId = args.getString("message_id");
			String large_image = args.getString("large_image");
			Cursor cursor = SpaceMessageProcessor3.getInstance().queryMessagesBySpace(getContext(), messageId);
			PlainMessageCacheBean bean  = new PlainMessageCacheBean();
			try {
				// A cursor with no rows leaves the bean as newly constructed; finally closes the
				// cursor even if loading the row throws.
				if(cursor.moveToFirst()){
					bean.loadLegacyCursor(cursor);
				}
			} finally {
				cursor.close();
			}
			// The large image replaces the full image url the stored row carried.
			bean.getContent().thumb1Url = large_image;
			if (bean != null) {
				// Child contents are looked up by the message id held in the loaded bean, not by
				// the argument.
				List<MContent>  contents = SpaceMessageProcessor3.getInstance().getContentsByParentId(bean.getMessageId());
				bean.getContent().contentBuffer = new MContentList(contents);
			}

			return bean;
		}
		public void deliverMessageDetail(Loader<PlainMessageCacheBean> loader, PlainMessageCacheBean bean) {
			if(getPresenter() != null)
			((MessageDetailPresenter)getPresenter()).showMessageDetail(loader,bean,messageId);
		}
	}
  private void showMessageDetail(Loader<PlainMessageCacheBean> loader, PlainMessageCacheBean bean, String messageId) {

        // The loader is destroyed before the view is updated, so this result is handled once.
        destroyLoader(loader.getId());
        getView().showDetail(bean);
    }
	@Override
	public void onDestroy() {
		if(detailControl!=null){
			// cancel(true) may interrupt the task's thread; the field is cleared so a later call
			// does not cancel it again.
			detailControl.cancel(true);
			detailControl = null;
		}
		super.onDestroy();
	}
	@Override
	public void onRealTimeInfo(GroupRealTimeInfo info) {
		// Without real-time info the title falls back to the announcement hint string.
		if(info==null){
			getView().showTitle(getContext().getString(R.string.group_group_announcement_hint));
		}else{
			getView().showTitle(info.announcement);
		}

	}
}
