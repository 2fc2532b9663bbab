package com.teltano.loochadroid.campuscloud.presenter2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Pair;

import com.teltano.callback.ShareCallback;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActTagTopicList;
import com.teltano.loochadroid.campuscloud.appui.ActTopicDetail;
import com.teltano.loochadroid.campuscloud.dao.CommentDao;
import com.teltano.loochadroid.campuscloud.dao.SpaceMessageBaseDao;
import com.teltano.loochadroid.campuscloud.presenter.ContactListView;
import com.teltano.loochadroid.campuscloud.view.CursorListView2;
import com.teltano.loochadroid.cachebean.CacheSpaceRealtime;
import com.teltano.loochadroid.cachebean.CommentCache;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MediaResource;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.cachebean.TopicCommentCache;
import com.teltano.loochadroid.cachebean.TopicMessageCache;
import com.teltano.loochadroid.error.ResponseCodeException;
import com.teltano.loochadroid.error.ServerResponseException;
import com.teltano.loochadroid.http.param.HttpResult;
import com.teltano.loochadroid.loader2.NetworkDataLoader;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.TopicComment;
import com.teltano.loochadroid.provider.ExtendedContentUris;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorRegistry;
import com.teltano.loochadroid.ui.dialog.ShareDialog;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.CampusHelper;
import com.teltano.loochadroid.utils.AppHelper;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.presenter.CursorListPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * One topic with its comments: the topic comes in the intent ("cache_element"), or by its
 * "message_id" and is then fetched. The comments are the local rows of the topic comment URI, paged
 * in from the server; once all are in, the related topics (sharing the topic's tags) follow them.
 */
public class TopicDetailPresenter extends CursorListPresenter<CursorListView2> implements ShareCallback, ContactListView<CursorListView2> {
	private TopicMessageCache topic;
	private String messageId;
	/** The comment the editor replies to; null replies to the topic itself. */
	private TopicCommentCache replyTarget;
	/** The topic being shared: the screen's own topic or a related one. */
	private String sharedId;
	private Handler handler = new Handler();

	@Override
	public void onFirstStart() {
		super.onFirstStart();
		// The editor tells of each comment or reply it sent through this uri (onUriChange).
		registerObserver(ProviderUris.URI_COMMENT_SEND_OK);
		Intent intent = getContext().getIntent();
		topic = (TopicMessageCache) intent.getSerializableExtra("cache_element");
		if (topic != null) {
			messageId = topic.getMessageId();
			getView().addItem(topic);
		} else {
			messageId = intent.getStringExtra("message_id");
		}
	}

	@Override
	protected void onUriChange(Uri uri) {
		addComment(null);
	}

	@Override
	public Uri getContentUri() {
		return ExtendedContentUris.topicCommentUri;
	}

	@Override
	public String getSelection() {
		return "_replied_msg_id =? AND _status =? ";
	}

	@Override
	public String[] getSelectionArgs() {
		return new String[]{String.valueOf(messageId), String.valueOf(0)};
	}

	@Override
	public String getSortOrder() {
		return "_create_time DESC";
	}

	@Override
	public void onCursorLoaded(Cursor cursor) {
		super.onCursorLoaded(cursor);
		if (cursor != null) {
			// The read set tells the floors stored here from those still to be expanded.
			getView().setSelectedIds(ProcessorRegistry.getProcessor(CommentDao.class).fetchCommentIds(messageId));
			getView().setData(cursor, false);
		}
	}

	@Override
	public Object loadData() throws ConnectException, ServerResponseException, ResponseCodeException {
		if (topic == null) {
			SpaceMessageBase message = ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).fetchMessage(messageId, null);
			if (message != null) {
				TopicMessageCache cache = new TopicMessageCache();
				cache.loadFrom(message);
				topic = cache;
			}
		}
		return ProcessorRegistry.getProcessor(CommentDao.class).fetchRealtimeInfo(messageId, getRefreshMode());
	}

	@Override
	public void onResponse(HttpResult<Object> result) {
		if (!TextUtils.equals(result.getStatusCode(), "0")) {
			return;
		}
		Pair<SpaceRealtimeInfo, Boolean> pair = (Pair<SpaceRealtimeInfo, Boolean>) result.getEntity();
		if (topic != null) {
			if (pair != null && pair.first != null) {
				topic.getRealtimeInfo().loadFrom(pair.first);
			}
			getView().addItem(topic);
		}
		// With every comment in, paging ends and the related topics are listed after the comments:
		// they are asked for only then, as the screen lists them only in the group that
		// setEditMode(true) adds (setTopics before it leaves that group collapsed).
		if (pair != null && Boolean.TRUE.equals(pair.second)) {
			getView().hideLoading2();
			getView().setEditMode(true);
			if (topic != null && relevantTopics == null) {
				loadRelevantTopics();
			}
		}
	}

	private List<TopicMessageCache> relevantTopics;

	private void loadRelevantTopics() {
		if (topic.getTags() != null && !topic.getTags().isEmpty()) {
			relevantTopics = new ArrayList<>();
			initLoader(R.id.relevant_topics_body, new Bundle(), new TopicActionLoader(getContext(), this));
		}
	}

	private void updateCounts() {
		CacheSpaceRealtime realtime = topic.getRealtimeInfo();
		getView().loadPage(realtime.getCommendationCount(), realtime.isCommended(), realtime.getCommentCount(), realtime.getShareCount());
	}

	@Override
	public void praiseTopic() {
		if (topic != null) {
			praiseRelevantTopic(topic.getMessageId());
		}
	}

	@Override
	public void praiseRelevantTopic(String id) {
		Bundle args = new Bundle();
		args.putString("message_id", id);
		restartLoader(R.id.id_praise, args, new TopicActionLoader(getContext(), this));
	}

	@Override
	public void shareTopic() {
		if (topic != null) {
			shareRelevantTopic(topic);
		}
	}

	@Override
	public void shareRelevantTopic(TopicMessageCache cache) {
		sharedId = cache.getMessageId();
		ShareDialog shareDialog = new ShareDialog(getContext(), 2);
		shareDialog.setFeed(cache);
		shareDialog.setProcessor(this);
		shareDialog.show();
	}

	@Override
	public void onComplete(String channel, Object info) {
		final String id = sharedId;
		try {
			ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).saveMessage(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The share callback may come from another thread, so the counts are raised on the
		// handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (topic != null && TextUtils.equals(id, topic.getMessageId())) {
					topic.getRealtimeInfo().setShareCount(topic.getRealtimeInfo().getShareCount() + 1);
					updateCounts();
				} else {
					getView().removeItem(id);
				}
			}
		});
	}

	@Override
	public void onFailed(String channel, int failedReason) {
	}

	@Override
	public void openTopic(TopicMessageCache cache) {
		Intent intent = new Intent(getContext(), ActTopicDetail.class);
		intent.putExtra("cache_element", cache);
		CampusActivityManager.startIfAllowed(getContext(), intent);
	}

	@Override
	public void setReplyTarget(TopicCommentCache comment) {
		this.replyTarget = comment;
	}

	@Override
	public void showCommentBar() {
		if (topic != null) {
			getView().showSelection(topic, replyTarget);
		}
	}

	/**
	 * A comment still being sent has no creation time; its long click is taken here, so it gets no
	 * delete menu.
	 */
	@Override
	public boolean onCommentLongClick(TopicCommentCache comment) {
		return StringUtils.isBlank(comment.createTime);
	}

	@Override
	public void deleteComment(TopicCommentCache comment) {
		Bundle args = new Bundle();
		args.putString("comment_id", comment.id);
		restartLoader(R.id.id_delete, args, new TopicActionLoader(getContext(), this));
	}

	@Override
	public void expandFloor(String commentId, String floorId) {
		Bundle args = new Bundle();
		args.putString("comment_id", commentId);
		args.putString("floor_id", floorId);
		restartLoader(R.id.id_floor, args, new TopicActionLoader(getContext(), this));
	}

	@Override
	public void searchTags(String[] tags) {
		Intent intent = new Intent(getContext(), ActTagTopicList.class);
		intent.putExtra("tag", TextUtils.join(",", tags));
		intent.putExtra("message_id", messageId);
		CampusActivityManager.startIfAllowed(getContext(), intent);
	}

	/**
	 * Opens the topic's large image: the first type-7 content apart from the thumbnail that is a
	 * type-3 file, as the screen shows it.
	 */
	@Override
	public void showImage() {
		if (topic == null) {
			return;
		}
		TopicMessageCache.ContentList content = (TopicMessageCache.ContentList) topic.getContent();
		MContent thumbContent = content.findContentByType(41);
		if (thumbContent == null) {
			return;
		}
		for (MContent c : content.getContents()) {
			if (String.valueOf(7).equals(c.getType()) && !TextUtils.equals(c.getItem(), thumbContent.getItem())) {
				SyncFile image = JsonSerializer.fromJsonSafe(c.getObject_data(), SyncFile.class);
				if (image != null && TextUtils.equals(String.valueOf(3), image.type)) {
					ArrayList<SyncFileCache> photoList = new ArrayList<SyncFileCache>();
					SyncFileCache sfc = new SyncFileCache(image.local_uri, image, 0);
					sfc.id = sfc.hashCode();
					photoList.add(sfc);
					Intent intent = new Intent(getContext(), GalleryBrowser.class);
					intent.putExtra("cacheFileList", photoList);
					intent.putExtra("mediaSetId", 1L);
					getContext().startActivity(intent);
					return;
				}
			}
		}
	}

	/**
	 * An anonymous topic (type 0) has no publisher to show; the user's own topic opens the own
	 * profile.
	 */
	@Override
	public void showPublisher() {
		if (topic == null || topic.getType() == 0 || topic.getUserEntity() == null) {
			return;
		}
		MediaResource publisher = topic.getUserEntity().toPublisherInfo();
		if (TextUtils.isEmpty(publisher.url)) {
			return;
		}
		if (LoochaSettings.isLoggedIn() && LoochaSettings.getLoginUserId().equals(publisher.url)) {
			CampusHelper.startFeatureActivity(getContext(), 5);
		} else {
			Intent intent = new Intent(getContext(), ActSimpleProfile.class);
			intent.putExtra("cache_user", new FriendCache(publisher.url, publisher.title, publisher.extra));
			CampusActivityManager.startIfAllowed(getContext(), intent);
		}
	}

	@Override
	public void clear() {
		replyTarget = null;
	}

	@Override
	public boolean removeComment(CommentCache commentCache) {
		// The topic comments' delete job (TopicCommentUploader) has the server delete it, then
		// marks its row deleted and takes it off the topic's count.
		TopicComment comment = new TopicComment();
		comment.setId(commentCache.id);
		comment.relatedSpaceMessageId = messageId;
		List<Object> comments = new ArrayList<Object>();
		comments.add(comment);
		UploadManager.getInstance().submit(comments);
		return true;
	}

	@Override
	public void removeTopicMessage(TopicMessageCache topicMessageCache) {
		ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).deleteMessage(topicMessageCache.getMessageId());
	}

	@Override
	public void addTopicMessage(TopicMessageCache topicMessageCache) {
		getView().addItem(topicMessageCache);
	}

	@Override
	public void addTopicComment(TopicCommentCache topicCommentCache) {
		addComment(topicCommentCache);
	}

	/**
	 * A comment sent from the editor counts on the topic; its row comes through the comment URI.
	 */
	@Override
	public void addComment(CommentCache commentCache) {
		if (topic != null) {
			topic.getRealtimeInfo().setCommentCount(topic.getRealtimeInfo().getCommentCount() + 1);
			updateCounts();
		}
	}

	@Override
	public void showHint(String hint) {
		AppHelper.showToast(hint);
	}

	@Override
	public void showResult(String attributeString, String key) {
		AppHelper.showToast(attributeString);
	}

	@Override
	public void showNames(String... names) {
		searchTags(names);
	}

	@Override
	public void showEmpty() {
		getView().showEmpty();
	}

	@Override
	public void hideEmpty() {
		getView().showContent();
	}

	@Override
	public void showLoading() {
		getView().showLoading();
	}

	private void onActionLoaded(Loader loader, Bundle args, HttpResult result) {
		destroyLoader(loader.getId());
		switch (loader.getId()) {
			case R.id.relevant_topics_body:
				if (result.getEntity() != null) {
					relevantTopics = (List<TopicMessageCache>) result.getEntity();
					getView().setItems(relevantTopics);
				}
				break;
			case R.id.id_praise:
				praised(args.getString("message_id"), result);
				break;
			case R.id.id_floor:
				String commentId = args.getString("comment_id");
				Integer count = (Integer) result.getEntity();
				getView().setSelectedIds(ProcessorRegistry.getProcessor(CommentDao.class).fetchCommentIds(messageId));
				getView().setChecked(commentId, count != null && count > 0);
				break;
			case R.id.id_delete:
				if (topic != null && "0".equals(result.getStatusCode())) {
					topic.getRealtimeInfo().setCommentCount(Math.max(0, topic.getRealtimeInfo().getCommentCount() - 1));
					updateCounts();
				}
				break;
		}
	}

	/**
	 * A positive count is the new praise count. Status "64" marks a topic praised already: it
	 * stays praised and keeps its count.
	 */
	private void praised(String id, HttpResult<Integer> result) {
		Integer count = result.getEntity();
		int praiseCount;
		if (count != null && count > 0) {
			praiseCount = count;
		} else if ("64".equals(result.getStatusCode())) {
			praiseCount = -1;
		} else {
			return;
		}
		if (topic != null && TextUtils.equals(id, topic.getMessageId())) {
			if (praiseCount > 0) {
				topic.getRealtimeInfo().setCommendationCount(praiseCount);
			}
			topic.getRealtimeInfo().setCommended(true);
			updateCounts();
		} else {
			getView().searchItems(id, praiseCount, true);
		}
	}

	/**
	 * The screen's requests, told apart by the loader id: related topics, praise, floor expansion
	 * and comment deletion.
	 */
	private static class TopicActionLoader extends NetworkDataLoader<Object, TopicDetailPresenter> {

		public TopicActionLoader(Context context, TopicDetailPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadData() throws ConnectException, ResponseCodeException, ServerResponseException {
			TopicDetailPresenter presenter = getPresenter();
			switch (getId()) {
				case R.id.relevant_topics_body:
					return ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).fetchMessageList(presenter.messageId, presenter.topic.getTags(), "0", 20);
				case R.id.id_praise:
					return ProcessorRegistry.getProcessor(SpaceMessageBaseDao.class).countReplies(getArgs().getString("message_id"));
				case R.id.id_floor:
					return ProcessorRegistry.getProcessor(CommentDao.class).countComments(presenter.messageId, getArgs().getString("floor_id"), getArgs().getString("comment_id"));
				case R.id.id_delete:
					TopicComment comment = new TopicComment();
					comment.setId(getArgs().getString("comment_id"));
					comment.relatedSpaceMessageId = presenter.messageId;
					List<Object> comments = new ArrayList<Object>();
					comments.add(comment);
					UploadManager.getInstance().submit(comments);
					return null;
			}
			return null;
		}

		@Override
		public void handleResult(Loader loader, HttpResult result) {
			super.handleResult(loader, result);
			if (getPresenter() != null) {
				getPresenter().onActionLoaded(loader, getArgs(), result);
			}
		}
	}
}
