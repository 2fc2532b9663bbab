/*
 * Shows gift messages from a Myspace query as rows with the sender's avatar and one HTML-colored
 * line. That line is built from the top_ten_rereceive_gift string with the shortened sender name,
 * a received count and the message title. Rows have no click handling.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.FriendNewsManager;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.QueryCollection;

public class AdapterTopTonGift extends QueryArrayAdapter<SpaceMessage> {
	public AdapterTopTonGift(Context context) {
		super(context, R.layout.layout_top_ten_personal_item, R.id.id_loocha_friends_item_title);
	}
	/**
	 * Lets the caller use another row layout, as long as it has the same view ids.
	 */
	public AdapterTopTonGift(Context context, int resource){
		super(context,resource,R.id.id_loocha_friends_item_title);
	}

	@Override
	protected QueryCollection<SpaceMessage> createQuery() {
		return new Myspace();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// The holder in the default tag is null only for a row that has not been set up yet, and
		// no click listeners are attached.
		AdapterVisitors.VisitorRowHolder holder = (AdapterVisitors.VisitorRowHolder) convertView.getTag();
		if (holder == null) {
			holder = new AdapterVisitors.VisitorRowHolder();
			holder.avatarHolder = new AvatarHolder(R.id.id_loocha_friends_item_avatar, convertView);
			holder.groupView = convertView.findViewById(R.id.id_loocha_friends_item_group);
			holder.nameView = (TextView) convertView.findViewById(R.id.id_loocha_friends_item_name);
			convertView.setTag(holder);
		}
		// Any exception while reading the message or formatting it is caught and printed, which
		// can leave a recycled row showing its previous text.
		try {
			SpaceMessage tgMessage = getItem(position);
			ContentValues messageValues = FriendNewsManager.buildContentValues(tgMessage);
			String userId = messageValues.getAsString("_publisher_id");
			String userName = messageValues.getAsString("_publisher_name");
			String userAvatar = messageValues.getAsString("_publisher_avatar");
			String message_title = messageValues.getAsString("_message_title");
			holder.avatarHolder.setUser(userAvatar, userName, userId);
			// The count defaults to "1" unless the message info map has an entry under key 52.
			String total_number = "1";//表示用户收到几份
			if(tgMessage.getMessageInfo()!=null){
				if(tgMessage.getMessageInfo().containsKey(52)){
					total_number = tgMessage.getMessageInfo().get(52);
				}
			}
			// The title and the sender name are wrapped in font tags so Html.fromHtml shows them
			// in two different colors.
			String gift_name = "<font color=\"#c1ab7f\">"+message_title+"</font>";
			// Names longer than 6 characters are cut: "ABCDEFGH" becomes "ABCDEF...".
			String name = userName.length()>6?(userName.substring(0,6)+"..."):userName;
			String gift_go = "<font color=\"#000000\">"+name+"</font>";
			// The format string gets the colored name, the count and the colored title in that
			// order, and Html.fromHtml turns the markup into styled text.
			holder.nameView.setText(Html.fromHtml(getContext().getString(R.string.top_ten_rereceive_gift,gift_go,total_number,gift_name)));
		}catch (Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
}
