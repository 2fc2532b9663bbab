/*
 * Binds chat message rows from a database cursor into list items of three kinds: messages from
 * others, own messages, and rows whose content type PmConversation reports as unknown, which get a
 * tappable update notice instead. newView picks a layout for each row type and attaches a
 * ChatItemHolder as the view's tag. Subclasses decide ownership and time display, and call
 * bindMessageContent to fill the bubble with a share card, image, voice clip, music player or
 * plain text. Music playback state arrives through onStateChanged and is kept in fields that later
 * binds pass to the music bubble. updateTimeLabel records in timeShownIds which timestamps show a
 * label, so that decision survives view recycling.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.FriendCache;
import com.teltano.loochadroid.cachebean.MContentList;
import com.teltano.loochadroid.cachebean.PmConversation;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.appui.view.animation.AdVisibilityListener;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.ChatMessageViewHolder;
import com.teltano.loochadroid.ui.adapter.holder.ClickableMovementMethod;
import com.teltano.loochadroid.ui.adapter.holder.TaskClickSpan;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.EmojiSpanParser;
import com.teltano.loochadroid.utils.JsonSerializer;
import com.teltano.loochadroid.utils.ValueParser;

import java.util.HashSet;
import java.util.List;

/**
 * Subclasses must supply isOwnMessage and bindTime and handle the click callbacks. The long-click
 * listener is attached to every message bubble created in newView.
 */
public abstract class AdapterChatBase extends AbstractCampusAdapter implements View.OnClickListener , View.OnLongClickListener,MusicService.MusicStateChangeListener {

    /**
     * musicState, locale and chatRoom hold the last values reported by onStateChanged. They are
     * null until the first report and are passed unchanged to each music bubble bind.
     */
    protected MusicService.State musicState;
    protected MusicService.Locale locale;
	protected SyncFileCache chatRoom;
    /**
     * Timestamps whose label has been decided visible. updateTimeLabel only adds entries, so once
     * a timestamp's label is shown it stays shown when its row is bound again.
     */
    protected HashSet<Long> timeShownIds = new HashSet<Long>();

    public AdapterChatBase(Context context) {
		// The left layout is only the initial resource; newView switches it per row type before
		// each inflation.
		super(context, R.layout.layout_personal_message_item_left);
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getViewTypeForCursor returns (0, 1 and 2), because the list keeps
		// a separate recycling pool per type and only reuses a view for rows of the same layout.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// getViewTypeForCursor reads whatever row the cursor is on, so the cursor is moved to the
		// requested position first. It is left there afterwards.
		Cursor cursor = getCursor();
		int cursorPosition = cursor.getPosition();
		if(cursorPosition != position){
			cursor.moveToPosition(position);
		}
		return getViewTypeForCursor(cursor);
	}

	// 0: message from others, 1: own message, 2: update notice
	public int getViewTypeForCursor(Cursor cursor){
		// Ownership is tested first, so an own row with an unknown content type is still type 1,
		// not a notice.
		return isOwnMessage(cursor) ? 1 : isSharedContent(cursor) ? 2 : 0;
	}

	protected boolean isSharedContent(Cursor cursor){
		// Returns true, and so gives view type 2, when PmConversation.hasUnknownType accepts this
		// row's _mcontents_type value.
		String mcontentsType = cursor.getString(cursor.getColumnIndex("_mcontents_type"));
		return PmConversation.hasUnknownType(mcontentsType);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		int viewType = getViewTypeForCursor(cursor);
		View view = null;
		if(viewType == 2){
			view = newInfoView(context,cursor,parent);
		}else if(viewType == 1){
			view = newSelfMessageView(context,cursor,parent);
		}else {
			view = newOtherMessageView(context,cursor,parent);
		}
		return view;
	}

	public View newSelfMessageView(Context context, Cursor cursor, ViewGroup parent){
		// setViewResource changes the adapter-wide layout that super.newView inflates, so it has
		// to be set before every inflation. The holder is created with viewType 1, and the bubble
		// group gets the long-click listener that opens the message menu.
		setViewResource(R.layout.layout_personal_message_item_right);
		View view =  super.newView(context, cursor, parent);
		ChatItemHolder holder = new ChatItemHolder(context,1,view);
		holder.groupView.setOnLongClickListener(this);
		view.setTag(holder);
		return view;
	}

	public View newOtherMessageView(Context context, Cursor cursor, ViewGroup parent){
		setViewResource(R.layout.layout_personal_message_item_left);
		View view =  super.newView(context, cursor, parent);
		ChatItemHolder holder = new ChatItemHolder(context,0,view);
		holder.groupView.setOnLongClickListener(this);
		view.setTag(holder);
		return view;
	}

	public View newInfoView(Context context, Cursor cursor, ViewGroup parent){
		// Notice rows get no ChatItemHolder; bindUpdateMessage finds their views by id.
		setViewResource(R.layout.layout_chat_item_info_message);
		return super.newView(context, cursor, parent);
	}

	/**
	 * Fills the notice only for type-2 rows and returns true, so bindView can skip normal binding.
	 * The last four characters of chat_msg_update become a clickable TaskClickSpan. The string
	 * must therefore have at least four characters, or setSpan throws on the negative start.
	 */
	public boolean bindUpdateMessage(View view , Context context, Cursor cursor){
		boolean isUpdate = false;
		int viewType = getViewTypeForCursor(cursor);
		if(viewType == 2){
			String update = context.getString(R.string.chat_msg_update);
			SpannableString s = new SpannableString(update);
			int length = update.length();
			TaskClickSpan span = new TaskClickSpan();
			s.setSpan(span, length-4, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView textView = (TextView)view.findViewById(R.id.id_chat_room_extra_text);
			textView.setText(s);
			// The span only receives taps when the TextView has a movement method like this one.
			textView.setMovementMethod(ClickableMovementMethod.getInstance());

			TextView timeView = (TextView) view.findViewById(R.id.id_item_time);

			bindTime(cursor, timeView);

			isUpdate = true;
		}
		return isUpdate;
	}

	/**
	 * Uses the first matching presentation in a fixed order: a share card for types 9, 10 and 14,
	 * for subType 59 and for types 11 to 13; then any row with a title; then an image or video
	 * thumbnail; then voice, music, and finally plain text. Earlier branches win, so a type 11 row
	 * that has a photo is shown as a share card, not as an image.
	 */
	protected void bindMessageContent(ChatItemHolder holder , String cacheId, PmConversation pmContent, FriendCache friendCache){
		String text = pmContent.textMessage;
		String coverUrl = null;
		if(TextUtils.isEmpty(coverUrl)){
			// The photo thumbnail is used when there are photos, otherwise the video thumbnail. If
			// that is empty too, the image branch is skipped.
			coverUrl = pmContent.getPhotoCount() > 0 ? pmContent.thumb1Url : pmContent.videoThumb1Url;
		}
		int type = pmContent.conversationType;
		int subType = pmContent.getExtraMcontentType();
		MContentList contentList = pmContent.contentBuffer;
		String title = null;
		// A title is set only on other people's messages with subType 43: types 11 and 13 get the
		// challenge text, 12 the despise text, and every other type the goto text.
		if(holder.viewType == 0 && subType == 43){
			if(type == 11 || type == 13){
				title =  getContext().getString(R.string.str_challenge_ta);
			}else if(type == 12){
				title =  getContext().getString(R.string.str_despise_ta);
			}else{
				title =  getContext().getString(R.string.str_goto);
			}
		}

		if(type == 9 || type == 10){
			String pre = null;
			if(type == 10){
				pre = getContext().getString(R.string.share_topic_message_pre);
			}
			else{
				pre = getContext().getString(R.string.share_message_pre);
			}
			if(text != null){
				text = text.trim();
				// Removes every whitespace character, including spaces between words, so "hi
				// there\n" becomes "hithere".
				text = text.replaceAll("\\r\\n|\\r|\\n|\\s", "");
			}
			String description = MentionParser.cutAtSign(text);
			// A description longer than 80 characters keeps its first 80 followed by the
			// one_char_with_three_dot string. For example, a 100-character text becomes 80
			// characters plus that suffix. Type 14 below uses a 150-character limit and keeps
			// whitespace.
			description = description!=null&&description.length()>80 ?
					description.substring(0,80)+getContext().getResources().getString(R.string.one_char_with_three_dot):description;
			holder.messageHolder.setGroupVisible(true);
			holder.messageHolder.bindShare(pre, coverUrl,description,title,contentList);
		}
		else if(type == 14){
			String pre = getContext().getString(R.string.share_message_pre);
			String description = MentionParser.cutAtSign(text);
			description = description!=null&&description.length()>150 ?
					description.substring(0,150)+getContext().getResources().getString(R.string.one_char_with_three_dot):description;
			holder.messageHolder.setGroupVisible(true);
			holder.messageHolder.bindShare(pre, coverUrl,description,title,contentList);
		}
		else if(subType == 59){
			holder.messageHolder.setGroupVisible(true);
			holder.messageHolder.bindShare(null, coverUrl,text,title,contentList);
		}
		else if(type == 11){
			String pre = getContext().getString(com.teltano.loochadroid.R.string.string_pms_conversation_challenge_success);
			holder.messageHolder.setGroupVisible(true);
			holder.messageHolder.bindShare(pre, coverUrl,text,title,contentList);
		}
		else if(type == 12){
			String pre = getContext().getString(com.teltano.loochadroid.R.string.string_pms_conversation_challenge_failed);
			holder.messageHolder.setGroupVisible(true);
			holder.messageHolder.bindShare(pre, coverUrl,text,title,contentList);
		}
		else if(type == 13){
			String pre = getContext().getString(com.teltano.loochadroid.R.string.string_pms_conversation_challenge_despise);
			holder.messageHolder.setGroupVisible(true);
			holder.messageHolder.bindShare(pre, coverUrl,text,title,contentList);
		}
		else if(!TextUtils.isEmpty(title)){
			holder.messageHolder.setGroupVisible(true);
			holder.messageHolder.bindShare(null, coverUrl,text,title,contentList);
		}else if(!TextUtils.isEmpty(coverUrl)){
			// Width and height come from the photo thumbnail when photos exist, otherwise from the
			// video thumbnail.
			int photoCount = pmContent.getPhotoCount();
			boolean isPhoto = photoCount > 0 ? true : false;
			int width =0,height = 0;
			if(isPhoto){
				width = pmContent.getThumb1Width();
				height = pmContent.getThumb1Height();
			}
			else{
				width = pmContent.getVideoThumb1Width();
				height = pmContent.getVideoThumb1Height();
			}
			// fall back to the thumbnail size stored in the file's metadata
			if(width == 0 || height == 0){
				// Sync type 3 is looked up for photos and 5 for videos. If neither the message nor
				// the metadata gives a size, 0 by 0 is passed to bindImage.
				int syncType = isPhoto ? 3 : 5;
				SyncFile syncFile = findSyncFile(pmContent.contentBuffer, syncType);
				if(syncFile != null && !TextUtils.isEmpty(syncFile.meta_data)){
					FileMetaData meta_data = JsonSerializer.fromJsonSafe(syncFile.meta_data,FileMetaData.class);
					if(meta_data != null){
						width = meta_data.thumbnailWidth;
						height = meta_data.thumbnailHeight;
					}
				}
			}
			holder.messageHolder.setGroupVisible(true);
			// The second argument marks the image as a video thumbnail whenever the message has
			// any video.
			holder.messageHolder.bindImage(coverUrl, pmContent.getVideoCount() > 0,pmContent.contentBuffer,width,height);
		}else if(!TextUtils.isEmpty(pmContent.voiceUrl)){
			try{
				// A voice bubble needs the sync file of type 6, with cacheId stored in its
				// messageId. If no such file exists, the resulting exception is caught and logged,
				// and this call neither binds nor shows the bubble.
				SyncFile syncFile = findSyncFile(contentList,6);
				syncFile.messageId = cacheId;
				holder.messageHolder.setGroupVisible(true);
				holder.messageHolder.bindVoice(syncFile);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(pmContent.getMusicCount() > 0){
			try{
				// A music bubble uses the type 4 sync file, the size parsed as a long, and the
				// playback fields last set by onStateChanged. A missing file is caught and logged
				// in the same way as for voice.
				SyncFile syncFile = findSyncFile(contentList, 4);
				syncFile.messageId = cacheId;
				holder.messageHolder.setGroupVisible(true);
				holder.messageHolder.bindMusic(pmContent.musicName
                        , ValueParser.parseLong(pmContent.musicSize)
						, musicState
						, locale
						, chatRoom
						, syncFile);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			// SubTypes 5, 37, 38 and 39 replace the message text with fixed strings chosen by
			// side; every other subType keeps textMessage. Received 37 and 38, and both sides of
			// 39, format friendCache.name, so friendCache must not be null for those.
			switch(subType){
			case 5:
				if(holder.viewType == 1){
					text = getContext().getString(R.string.send_friend_response);
				}else{
					text = getContext().getString(R.string.receiver_friend_response);
				}
			break;
			case 37:
				if(holder.viewType == 1){
					text = getContext().getString(R.string.send_sms_response_ok);
				}else{
					text = getContext().getString(R.string.receive_sms_response_ok,friendCache.name);
				}
			break;
			case 38:
				if(holder.viewType == 1){
					text = getContext().getString(R.string.send_sms_response_no);
				}else{
					text = getContext().getString(R.string.receive_sms_response_no,friendCache.name);
				}
			break;
			case 39:
				if(holder.viewType == 1){
					text = getContext().getString(R.string.send_sms_response_clear,friendCache.name);
				}else{
					text = getContext().getString(R.string.receiver_sms_response_clear,friendCache.name);
				}
			break;
			default:
			break;
			}
			holder.messageHolder.setGroupVisible(true);
			holder.messageHolder.bindText(text);
		}
	}

	@Override
	public void onStateChanged(MusicService.State state,MusicService.Locale locale,SyncFileCache chatRoom) {
		// The stored values are only read during binding, so notifyDataSetChanged rebinds the
		// visible rows so that music bubbles show the new state.
		this.musicState = state;
		this.locale = locale;
		this.chatRoom = chatRoom;
		notifyDataSetChanged();
	}

	/**
	 * Returns the first content whose type parses to 7 and whose base SyncFile has the requested
	 * type. Returns null when the list, its contents or a match is missing. The cast assumes the
	 * base of every type-7 content is a SyncFile.
	 */
	protected SyncFile findSyncFile(MContentList contentList,int type){
		SyncFile syncFile = null;
		if(contentList != null){
			List<MContent> contents = contentList.contents;
			if(contents != null && !contents.isEmpty()){
				for(MContent mContent : contents){
					if(ValueParser.parseInt(mContent.getType()) == 7){
						SyncFile temp = (SyncFile)mContent.getBase();
						if(temp != null && ValueParser.parseInt(temp.type) == type){
							syncFile =  temp;
							break;
						}
					}
				}
			}
		}
		return syncFile;
	}

    protected abstract boolean isOwnMessage(Cursor cursor);

    /**
     * Called by bindUpdateMessage for notice rows as well as by subclass binding. Implementations
     * set the text of timeView and its visibility.
     */
    protected abstract void bindTime(Cursor cursor, TextView timeView) ;

    /**
     * Per-row view cache, built once in newView and reused through the view tag. viewType records
     * the side: 0 for others, 1 for own. The card and answer sections start as ViewStubs and are
     * inflated only on demand.
     */
    public static class ChatItemHolder{
		public Context context;
		public TextView timeView;
		public UserAvatarView avatarView;
		public TextView nameView;
		public View groupView;//is View not ViewRoot
		public ImageView statusView;//for self
		public ViewStub cardStub;
		public CardHolder cardHolder;
		public ViewStub answerStub;
		public AnswerOptionsHolder answerHolder;
		public ChatMessageViewHolder messageHolder;
		public int viewType;

		public ChatItemHolder(Context context,int viewType,View convertView){
			this.viewType = viewType;
			this.context = context;
			timeView = (TextView)convertView.findViewById(R.id.id_item_time);
			avatarView = (UserAvatarView)convertView.findViewById(R.id.id_avatar);
			nameView = (TextView)convertView.findViewById(R.id.id_name);
			groupView = convertView.findViewById(R.id.id_item_group);
			statusView = (ImageView)convertView.findViewById(R.id.id_item_status);
			messageHolder = new ChatMessageViewHolder(context,convertView,viewType);
			answerStub = (ViewStub)convertView.findViewById(R.id.id_answer_options);
			cardStub = (ViewStub)convertView.findViewById(R.id.id_chat_stub_card);
		}

		/**
		 * Inflates the card stub on first use and then drops the stub reference, because a
		 * ViewStub can be inflated only once. Later calls just report whether cardHolder exists,
		 * and layouts without the stub return false.
		 */
		public boolean ensureCardView(){
			 if(cardHolder == null && cardStub != null){
				View contentRootView = cardStub.inflate();
				if(contentRootView != null){
					cardHolder = new CardHolder(context, contentRootView);
				}
				cardStub = null;
			}
			return cardHolder != null;
		}

		/**
		 * Does the same one-time inflation as ensureCardView, but for the answer options.
		 */
		public boolean ensureAnswerView(){
			if(answerHolder == null && answerStub != null){
				View contentRootView = answerStub.inflate();
				if(contentRootView != null){
					answerHolder = new AnswerOptionsHolder(context,contentRootView);
				}
				answerStub = null;
			}
			return answerHolder != null;
		}

        /**
         * Shows a question with up to three answer buttons. Each button carries its index as a
         * string tag ("0" to "2") under R.id.position, and clicks go to the listener supplied by
         * bindQuestion.
         */
        public class AnswerOptionsHolder implements View.OnClickListener{
			public Context context;
			public View rootView;
			public TextView questionView;
			public TextView answerAView;
			public TextView answerBView;
			public TextView answerCView;
			private AdVisibilityListener clickListener;
			public AnswerOptionsHolder(Context context,View rootView){
				this.rootView = rootView;
				this.context = context;
				questionView = (TextView)rootView.findViewById(R.id.id_question);
				answerAView = (TextView)rootView.findViewById(R.id.id_answer_a);
				answerBView = (TextView)rootView.findViewById(R.id.id_answer_b);
				answerCView = (TextView)rootView.findViewById(R.id.id_answer_c);
				answerAView.setTag(com.teltano.loochadroid.R.id.position, "0");
				answerBView.setTag(com.teltano.loochadroid.R.id.position, "1");
				answerCView.setTag(com.teltano.loochadroid.R.id.position, "2");
				answerAView.setOnClickListener(this);
				answerBView.setOnClickListener(this);
				answerCView.setOnClickListener(this);
			}

			public void setRootVisible(boolean isVisible){
				rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			}

			/**
			 * When MentionParser yields a span, its plain text replaces the question before emoji
			 * parsing; otherwise the movement method is cleared. All three buttons are hidden
			 * first and then one is revealed per answer. So two answers show A and B, answers past
			 * the third are ignored, and a null list shows none. Every button gets the same tag
			 * object under R.id.object.
			 */
			public void bindQuestion(String question, List<String> answers, AdVisibilityListener adVisibilityListener,Object tag) {
				this.clickListener = adVisibilityListener;
				SpannableString value = MentionParser.toSpannable(question);
				if (value != null) {
					question = value.toString();
				}else{
					questionView.setMovementMethod(null);
				}
				value = EmojiSpanParser.parse(value, question, context);
				questionView.setText(value);

				int size = answers == null ? 0 : answers.size();
				if(answerAView != null && answerBView != null && answerCView != null ){
					answerAView.setVisibility(View.GONE);
					answerBView.setVisibility(View.GONE);
					answerCView.setVisibility(View.GONE);
					answerAView.setTag(R.id.object, tag);
					answerBView.setTag(R.id.object, tag);
					answerCView.setTag(R.id.object, tag);
					if(size > 0){
						answerAView.setText(answers.get(0));
						answerAView.setVisibility(View.VISIBLE);
					}
					if(size > 1){
						answerBView.setText(answers.get(1));
						answerBView.setVisibility(View.VISIBLE);
					}
					if(size > 2){
						answerCView.setText(answers.get(2));
						answerCView.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onClick(View v) {
				// Clicks before the first bindQuestion call are ignored, because no listener is
				// set yet.
				if(clickListener != null){
					clickListener.onItemClick(v);
				}
			}
		}

        /**
         * User card shown inside a message. Tapping the card or its status label is forwarded to
         * avatarView.performClick, so it acts like tapping the avatar.
         */
        public class CardHolder implements View.OnClickListener{
			public Context context;
			public View rootView;
			public UserAvatarView avatarView;
			public TextView nameView;
			public TextView schoolView;
			public TextView statusView;

			public CardHolder(Context context,View rootView){
				this.context = context;
				this.rootView = rootView;
				avatarView = (UserAvatarView)rootView.findViewById(R.id.id_avatar);
				nameView = (TextView)rootView.findViewById(R.id.id_name);
				schoolView = (TextView)rootView.findViewById(R.id.id_school);
				statusView = (TextView)rootView.findViewById(R.id.id_status);
				rootView.setOnClickListener(this);
				if(statusView != null){
					statusView.setOnClickListener(this);
				}
			}

			@Override
			public void onClick(View v) {
				if(avatarView != null){
					avatarView.performClick();
				}
			}

			/**
			 * cache must not be null; its display name is used directly.
			 */
			public void bindUser(FriendCache cache,String schoolName){
				avatarView.setCacheUser(cache);
				nameView.setText(cache.getDisplayName());
				schoolView.setText(schoolName);
			}

			public void setRootVisible(boolean isVisible){
				if(rootView != null){
					rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				}
			}

			/**
			 * Makes the status label visible. Only setRootVisible, which hides the whole card,
			 * removes it again.
			 */
			public void setStatusText(String status){
				if(statusView != null){
					statusView.setVisibility(View.VISIBLE);
					statusView.setText(status);
				}
			}
		}
	}
    // A time label is shown for the first item, when the sender changes after a minute, or after ten minutes
    protected void updateTimeLabel(TextView view, long timeId, String timeText, long previousTimeId, String previousTimeText) {
        // Returns without touching the view when either text is null, so the view keeps whatever
        // it showed for an earlier row.
        if (timeText == null) return;
        if(previousTimeText == null) return;
        if (!timeShownIds.contains(timeId)) {
            // Equal timestamps are how the first row arrives, since its previous row is itself;
            // such a row always gets a label.
            if(timeId == previousTimeId){
                timeShownIds.add(timeId);
            }
            else if (previousTimeId + DateUtils.MINUTE_IN_MILLIS <= timeId && !timeText.equals(previousTimeText)) {
                timeShownIds.add(timeId);
            }
            else if (previousTimeId + DateUtils.MINUTE_IN_MILLIS * 10 <= timeId) {
                timeShownIds.add(timeId);
            }
        }
        // The text is always refreshed, because a recycled view may still hold another row's time.
        // Only visibility depends on the set.
        view.setText(DateUtils2.formatMonthDayTime(timeId));
        view.setVisibility(timeShownIds.contains(timeId) ? View.VISIBLE : View.GONE);
    }

	protected void startRotateAnimation(ImageView imageView){
		try{
			// Rotates from 360 to 0 degrees, which is counter-clockwise, about the view's centre.
			// It makes one turn per second at constant speed and repeats indefinitely (repeat
			// count -1) until stopRotateAnimation clears it.
			RotateAnimation animation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			animation.setInterpolator(new LinearInterpolator());
			animation.setDuration(1000);
			animation.setRepeatCount(-1);
			animation.setRepeatMode(Animation.RESTART);
			imageView.startAnimation(animation);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	protected void stopRotateAnimation(ImageView imageView){
		imageView.clearAnimation();
	}
}
