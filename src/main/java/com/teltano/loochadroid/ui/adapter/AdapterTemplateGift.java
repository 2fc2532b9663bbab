/*
 * Lists messages fetched through a Myspace query as gift lines. Each row shows the publisher
 * avatar, relative time and one HTML-formatted sentence built from a string resource. The
 * publisher name, the message title and a value taken from the message's info map are placed into
 * that sentence. Rows reuse AdapterVisitors.VisitorRowHolder, which is kept in the plain tag.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.FriendNewsManager;
import com.teltano.loochadroid.ui.adapter.holder.AvatarHolder;
import com.teltano.loochadroid.utils.DateUtils2;
import com.teltano.loochadroid.utils.ValueParser;

public class AdapterTemplateGift extends QueryArrayAdapter<SpaceMessage> implements View.OnClickListener {

	public AdapterTemplateGift(Context context) {
		super(context, R.layout.layout_learn_pa_personal_item, R.id.id_loocha_friends_item_title);
	}

	@Override
	protected QueryCollection<SpaceMessage> createQuery() {
		return new Myspace();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		AdapterVisitors.VisitorRowHolder viewHolder = (AdapterVisitors.VisitorRowHolder) v.getTag();
		// The holder is built and the group click listener set only for a row that has no holder
		// yet.
		if (viewHolder == null) {
			viewHolder = new AdapterVisitors.VisitorRowHolder();
			viewHolder.avatarHolder = new AvatarHolder(R.id.id_loocha_friends_item_avatar, v);
			viewHolder.groupView = v.findViewById(R.id.id_loocha_friends_item_group);
			viewHolder.nameView = (TextView) v.findViewById(R.id.id_loocha_friends_item_name);
			viewHolder.timeView = (TextView) v.findViewById(R.id.id_loocha_friends_item_time);
			v.setTag(viewHolder);
			viewHolder.groupView.setOnClickListener(this);
		}
		// Any failure while binding is logged, and the row keeps whatever it already showed while
		// still getting its background below.
		try {
			SpaceMessage message = getItem(position);
			ContentValues values = FriendNewsManager.buildContentValues(message);
			String _owner_id = values.getAsString("_publisher_id");
			String _owner_name = values.getAsString("_publisher_name");
			String _owner_avatar = values.getAsString("_publisher_avatar");
			String _message_title = values.getAsString("_message_title");

			viewHolder.avatarHolder.setUser(_owner_avatar, _owner_name, _owner_id);

			String content;
			// The value stored under key 52 in the message info is used when present; otherwise
			// the text "1" is used.
			if (message.getMessageInfo() != null &&
					message.getMessageInfo().containsKey(52)) {
				content = message.getMessageInfo().get(52);
			} else {
				content = "1";
			}
			String _message_title_ = "<font color=\"#c1ab7f\">" + _message_title + "</font>";
			// Names over six characters are cut to six plus an ellipsis, so a ten-letter name
			// keeps its first six letters followed by "...".
			String _owner_name_ = _owner_name.length() > 6 ? _owner_name.substring(0, 6) + "..." : _owner_name;
			_owner_name_ = "<font color=\"#000000\">" + _owner_name_ + "</font>";
			// The font tags color the name and title; the resource takes the name, the key 52
			// value and the title in that order.
			viewHolder.nameView.setText(Html.fromHtml(getContext().getString(R.string.top_ten_rereceive_gift, _owner_name_, content, _message_title_)));
			// The time comes from the message content and is parsed with ValueParser before being
			// formatted as relative time.
			viewHolder.timeView.setText(DateUtils2.formatRelativeTime(getContext(), ValueParser.parseLong(message.getContent().time)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The last row gets the bottom background and no divider, and every other row gets the
		// middle style.
		if (position >= getCount() - 1) {
			v.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_bottom);
			v.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.INVISIBLE);
		} else {
			v.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_mid);
			v.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.VISIBLE);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
	}

}
