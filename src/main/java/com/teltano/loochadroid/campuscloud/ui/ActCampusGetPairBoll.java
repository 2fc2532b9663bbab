/*
 * Dialog-style screen shown when a pair is obtained. It reads a CacheContent and a credit string
 * from the intent, then shows the pair number and a reminder with the credit and pair name
 * highlighted in HTML. Its button opens ActCampusNewsSend with the content and the current user's
 * name and avatar, with space_owner_id set to the logged-in user, then closes. Without a
 * CacheContent it finishes at once.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusGetPairBoll extends ActCampusBase implements
		View.OnClickListener {

	private CacheContent cacheContent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.overridePendingTransition(0, 0);

		Intent intent = this.getIntent();
		cacheContent = (CacheContent) intent.getSerializableExtra("cacheContent");
		String credit = intent.getStringExtra("credit");

		setContentView(R.layout.layout_get_pair_boll);
		TextView id_task_pair_number = (TextView) this
				.findViewById(R.id.id_task_pair_number);
		TextView id_task_complete_remind = (TextView) this
				.findViewById(R.id.id_task_complete_remind);
		this.findViewById(R.id.id_task_complete_btn).setOnClickListener(this);
		if(cacheContent !=null) {
			id_task_pair_number.setText(String.valueOf(cacheContent.pairNumber));
				// A blank credit shows as 0 and a blank pair name as empty text; both are wrapped
				// in font tags, and the second format argument is a line break, so credit 5
				// appears as a highlighted 5 in the first slot.
				id_task_complete_remind.setText(Html.fromHtml(this.getString(
						R.string.get_pair_boll_remind, "<font color=\"#aa240a\">"
								+ (StringUtils.isBlank(credit)? "0" : credit) + "</font>", "<br>",
						"<font color=\"#aa240a\">" + 
						(StringUtils.isBlank(cacheContent.pairName) ? "" : cacheContent.pairName)
								+ "</font>")));
		} else {
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_task_complete_btn) {
			User user = LoochaSettings.getCurrentUser();
			// With no content or no current user the click does nothing and the screen stays open.
			if(cacheContent !=null && user != null)
			{
				Intent intent = new Intent(this, ActCampusNewsSend.class);
				intent.putExtra("cacheContent", cacheContent);
				intent.putExtra("user_avater", user.avatar);
				intent.putExtra("user_name", user.name);
				intent.putExtra("space_owner_id", LoochaSettings.getLoginUserId());
				intent.putExtra("space_type", String.valueOf(0));
				intent.putExtra("message_type", String.valueOf(13));
				intent.putExtra("enterprise_id", "1");
				intent.putExtra("title", getString(R.string.double_space));
				this.startActivity(intent);
				this.finish();
			}
		}
	}

}
