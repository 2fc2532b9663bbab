/*
 * Changes the stick state of the conversation passed under "conversation", choosing which store to
 * update from the conversation's category.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.ConversationCache;
import com.teltano.loochadroid.campuscloud.CampusPreferences;

public class ConversationStickCommand implements Command{
    @Override
    public void execute(Intent intent, Context context, Object cookie) {
        if (intent.hasExtra("conversation")) {
            ConversationCache cache = (ConversationCache) intent
                    .getSerializableExtra("conversation");
            // Category 0 goes through LoochaSettings.toggleStickMessage and category 9 through
            // CampusPreferences.setChatRoomStick. Any other category is silently ignored.
            switch (cache.category) {
                case 0:
                    LoochaSettings.toggleStickMessage(cache.id);
                    break;
                case 9:
                    CampusPreferences.setChatRoomStick(cache.id);
                    break;
            }
        }
    }
}
