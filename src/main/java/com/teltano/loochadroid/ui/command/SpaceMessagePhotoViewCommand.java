/*
 * Opens a gallery for the attachments of the space message under "cache_space_message". It asks
 * SpaceMessageProcessor3 for that message's contents of type "7" with the arguments 3 and 5,
 * writes the message id onto each SyncFile base, and passes the list to FileOpener.openGallery. A
 * null or empty result, or a missing extra, is only logged.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.FileOpener;

import java.util.ArrayList;
import java.util.List;

public class SpaceMessagePhotoViewCommand implements Command{
    @Override
    public void execute(Intent intent, Context context, Object cookie) {
        if(intent.hasExtra("cache_space_message")){
            CacheSpaceMessage msg= (CacheSpaceMessage) intent.getSerializableExtra("cache_space_message");
            String messageId=msg.messageId;
            List<MContent> contents= SpaceMessageProcessor3.getInstance().getMContentsByRange(messageId,String.valueOf(7),3,5);
            if(contents!=null && !contents.isEmpty()){
                ArrayList<SyncFile> list = new ArrayList<>();
                for (MContent content:contents){
                    // The cast requires every returned content to hold a SyncFile base; messageId
                    // is written onto that object itself.
                    SyncFile file=(SyncFile) content.getBase();
                    file.messageId=messageId;
                    list.add(file);
                }
                FileOpener.openGallery(list,context);
            }else{
                AppLogger.warn("SpaceMessagePhotoViewCommand","no message attach");
            }
        }else{
            AppLogger.warn("SpaceMessagePhotoViewCommand","has no message");
        }
    }
}
