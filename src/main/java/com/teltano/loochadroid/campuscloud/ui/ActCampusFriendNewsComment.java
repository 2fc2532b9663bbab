/*
 * Comment page for a news item, reusing ActCampusSpaceDetail with a custom comment control.
 * FriendNewsComment builds FriendsNewsContentControl as its header, and that control uses
 * NewsCommentHolder. The holder decodes the item's cached contentBytes through ContentProxy and
 * filters the decoded entries by file type for its media, attachment and file queries. The
 * header's setCacheContent hands the content to the holder before the superclass handling, and
 * applyCacheContent fills the avatar row and the cover or first-media image.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.model.ContentProxy;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.SpaceCommentControlBig;
import com.teltano.loochadroid.ui.controls.SpaceContentControlBig;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@ActivityConfig(needLogin = true)
public class ActCampusFriendNewsComment extends ActCampusSpaceDetail {

	@Override
	protected void showLoading() {
		// The control is built once, from page state held by the superclass. A failure while
		// applying the cached content is only printed, and the page is still added.
		if (commentControl == null) {
			FriendNewsComment newsCommentControl = new FriendNewsComment(this, fromSource);
			commentControl = newsCommentControl;
			newsCommentControl.setStationery(stationery);
			newsCommentControl.setIsHome(isHomeSpace);
			newsCommentControl.setLargeImage(this, largeImage, imageWidth, imageHeight, imageGif);
			newsCommentControl.setManagerId(managerId);
			newsCommentControl.setGroupId(groupId);
			try{
				newsCommentControl.setCacheContent(cacheContent);
			}catch (Exception e){
				e.printStackTrace();
			}
			addPageView(commentControl);
		}
	}

	public static class NewsCommentHolder extends MessageItemHolder {
		private CacheContent cacheContent;
		public NewsCommentHolder(int type, View v, Context c) {
			super(type, v, c);
		}
		@Override
		public List<MContent> queryMedia(String filter) {
			return filterMedia(String.valueOf(3), String.valueOf(5));
		}

		@Override
		protected List<MContent> queryAttachments(String filter) {
			return filterMedia(String.valueOf(2));
		}

		@Override
		protected List<MContent> queryFiles(String filter) {
			return filterMedia(String.valueOf(4));
		}

		/**
		 * Decodes the full content list again on each call. It returns null when no content is
		 * set, when decoding throws, or when the decoded Content is null.
		 */
		private List<MContent> updateText() {
			List<MContent> contents = null;
			if (cacheContent != null) {
				try {
					ContentProxy proxy = new ContentProxy();
					proxy.setContentBytes(cacheContent.contentBytes);
					Content content = proxy.convertProxy();
					contents = content != null ? content.content : null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return contents;
		}
		/**
		 * Entries of type "7" are kept when their SyncFile type is one of the requested types.
		 * Entries of type "34" with a non-blank message become a new type "7" entry whose SyncFile
		 * has type "3" and the message as both uri and local_uri; these are added whatever types
		 * were requested. All other entries are dropped, and null comes back when nothing could be
		 * decoded.
		 */
		public List<MContent> filterMedia(String... type) {
			List<MContent> contents = updateText();
			if (contents == null) {
				return null;
			}
			final List<String> types = Arrays.asList(type);
			List<MContent> ret = new ArrayList<>();
			for(MContent input : contents){
				if(String.valueOf(7).equals(input.getType())){
					if(types.contains(((SyncFile) input.getBase()).type)){
						ret.add(input);
					}
				}else if(String.valueOf(34).equals(input.getType())){
					// 类型34的内容转换成图片文件显示
					if(!StringUtils.isBlank(input.getMessage())){
						SyncFile syncFile = new SyncFile();
						syncFile.local_uri = input.getMessage();
						syncFile.uri = input.getMessage();
						syncFile.type = String.valueOf(3);
						syncFile.file_id = input.getMessageId();
						MContent mcontent = new MContent();
						mcontent.setType("7");
						mcontent.setItem(syncFile.file_id);
						mcontent.setObject_data(syncFile);
						ret.add(mcontent);
					}
				}
			}
			return ret;
		}
		/**
		 * Must be called before the query methods; until then they return null.
		 */
		public void setCacheContent2(CacheContent cacheContent2) {
			this.cacheContent = cacheContent2;
		}
	}

	/**
	 * 校内新闻评论头部内容版
	 */
	private static class FriendsNewsContentControl extends SpaceContentControlBig {

		public FriendsNewsContentControl(Context paramContext) {
			super(paramContext);
		}

		@Override
		protected MessageItemHolder createHolder(View view, Context context) {
			// Gives the header a NewsCommentHolder, so its media lookups decode the cached content
			// bytes.
			return new NewsCommentHolder(1, view, context);
		}

	    /**
	     * Hands the content to the holder before the superclass handling, so queryMedia in
	     * applyCacheContent decodes this item. Exceptions from the superclass call are printed and
	     * swallowed.
	     */
	    @Override
	    public void setCacheContent(CacheContent cacheContent) {
		    ((NewsCommentHolder)this.contentHolder).setCacheContent2(cacheContent);
		    try {
			    super.setCacheContent(cacheContent);
		    }catch (Exception e){
				e.printStackTrace();
		    }
	    }

		/** Fills the header row (avatar, name, publish time) of the news item. */
		private void setHeaderInfo(String avatar, String name, String sign, String time, String id) {
			((UserAvatarView) findViewById(R.id.id_space_message_item_avatar)).setCacheUser(new FriendCache(cacheContent.publisherId, name, avatar));
			((TextView) findViewById(R.id.id_space_message_item_name)).setText(name);
			// The publish time is parsed as a long. A null or non-numeric value leaves the time
			// view unchanged and only prints the stack trace.
			try {
				((TextView) findViewById(R.id.id_space_message_item_time)).setText(DateUtils2.formatDateSmart(Long.parseLong(time)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	    @Override
		protected void applyCacheContent(CacheContent cacheContent) {
			setHeaderInfo(cacheContent.userAvatar,cacheContent.userName,null, cacheContent.publishTime, cacheContent.id);
			// A non-blank cover URL takes precedence; otherwise the first decoded media entry is
			// shown. For SyncFile type "5", its sub_uri goes to the video player thumbnail when
			// the player is visible, else to the image view; any other type loads its uri.
			if (!StringUtils.isBlank(cacheContent.coverUrl)) {
				contentImage.loadImage(cacheContent.coverUrl);
			} else {
				List<MContent> contentMedia = ((NewsCommentHolder)this.contentHolder).queryMedia(null);
				if (contentMedia != null && contentMedia.size() > 0) {
					MContent content = contentMedia.get(0);
					SyncFile object_data = (SyncFile) content.getBase();
					if (String.valueOf(5).equals(object_data.type)) {
						if (videoPlayer.getVisibility() == View.VISIBLE) {
							videoPlayer.setThumbPath(object_data.sub_uri);
						} else {
							contentImage.loadImage(object_data.sub_uri);
						}
					} else {
						contentImage.loadImage(object_data.uri);
					}
				}
			}
		}

	}

	private static class FriendNewsComment extends SpaceCommentControlBig {
		public FriendNewsComment(Context context) {
			super(context);
		}

		public FriendNewsComment(Context context, String fromSource) {
			super(context, fromSource);
		}

		public FriendNewsComment(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public View getHeadView() {
			// The header is created, inflated and registered as the query-complete listener only
			// on the first call; later calls return the same instance.
			if (this.contentControl == null) {
				this.contentControl = new FriendsNewsContentControl(getContext());
				this.contentControl.inflateContent(getContext());
				this.contentControl.setQueryCompleteListener(this);
			}
			return this.contentControl;
		}
	}
}
