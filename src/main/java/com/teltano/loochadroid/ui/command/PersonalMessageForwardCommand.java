/*
 * Forwards a personal or chat-room message by reusing the incoming intent. It takes the message
 * body from whichever cached extra is present, adds it as "message_content", and starts the
 * configured notice activity for a result with request code 7. A personal message also adds its
 * conversation type under "conversation". With neither extra, or with a null body, nothing starts.
 * The context is cast to Activity, so it must be one.
 */
package com.teltano.loochadroid.ui.command;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.AppConfig;
import com.teltano.loochadroid.cachebean.ChatRoomMessageCache;
import com.teltano.loochadroid.cachebean.PersonalMessageCacheBean;
import com.teltano.loochadroid.cachebean.PmConversation;

public class PersonalMessageForwardCommand implements Command{
    @Override
    public void execute(Intent intent, Context context, Object cookie) {
        PmConversation content=null;
        if(intent.hasExtra("cachePersonalMessage")){
            PersonalMessageCacheBean personalMessageCacheBean = (PersonalMessageCacheBean) intent
                    .getSerializableExtra("cachePersonalMessage");
            content=personalMessageCacheBean.messageBody;
            intent.putExtra("conversation", personalMessageCacheBean.getConversationType());
        }else if(intent.hasExtra("cache_element")){ // chat room message
            ChatRoomMessageCache cache= (ChatRoomMessageCache) intent.getSerializableExtra("cache_element");
            content=cache.getContents();
        }
        if(content!=null){
            intent.putExtra("message_content", content);
            intent.setClass(context, AppConfig.getInstance().getNoticeActivityClass());
            ((Activity) context).startActivityForResult(intent, 7);
        }
    }
}
