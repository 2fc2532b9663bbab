/*
 * Resends a space message by rebuilding it from the cached item under "cache_space_message" and
 * its stored attachments, then submitting both to UploadManager with a listener. The listener
 * turns the upload result into a broadcast on the main thread. Homepage messages with file
 * attachments also register their local paths with UploadProgressReceiver before the submit. Some
 * message types get extra fields: 14 a random number, 13 a pair message, and 4000 publisher,
 * school, user and bet details.
 */
package com.teltano.loochadroid.ui.command;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.teltano.loochadroid.BaseApplication;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaSettings;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SyncFileCache;
import com.teltano.loochadroid.upload.EmptyProgressListener;
import com.teltano.loochadroid.upload.UploadListener;
import com.teltano.loochadroid.upload.UploadManager;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.utils.UploadProgressReceiver;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.SchoolData;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor3;

import java.util.ArrayList;
import java.util.List;

public class SpaceMessageResendCommand implements Command{

    /**
     * Created once per command instance. Because the dispatcher keeps a single instance, all
     * resends share it; only onResult is overridden.
     */
    private UploadListener uploadListener = new EmptyProgressListener() {

        @Override
        public void onResult(int result) {
            // Posting to the main looper makes the broadcast run on the main thread, whatever
            // thread reports the result.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    // Any non-zero result becomes status -1, e.g. 3 gives -1.
                    AppLogger.debug("onUploadComplete result", result);
                    // 0 on success, -1 on failure
                    int status = result != 0 ? -1 : 0;
                    Intent totalBroadcastIntent = new Intent(
                            BroadcastActions.uploadFileTotalAction);
                    totalBroadcastIntent.putExtra("file_path", "");
                    totalBroadcastIntent.putExtra("upload_status", status);
                    BaseApplication.getInstance().sendBroadcast(
                            totalBroadcastIntent);
                }
            });
        }
    };

    @Override
    public void execute(Intent intent, Context context, Object cookie) {
        if (intent.hasExtra("cache_space_message")) {
            CacheSpaceMessage item = (CacheSpaceMessage) intent.getSerializableExtra("cache_space_message");
            SpaceMessage message = new SpaceMessage();
            message.setMessage(item.messageId);
            message.setSpace_type(item.spaceType);
            message.setMessage_type(item.messageType);
            message.setEnterprise_id(item.enterpriseId);
            message.setOwner(item.owner);
            message.setStatus(item.status);
            message.setForHomePage(item.forHomePage);
            // messageType is a string, so the numeric cases are compared through String.valueOf;
            // other types get neither field.
            if(String.valueOf(14).equals(item.messageType)){
                message.setRandomNumber(item.randomNumber);
            }else if(String.valueOf(13).equals(item.messageType)) {
                message.setPairMessage(item.pairMessage);
            }
            message.setContent(new Content());
            // Attachments are read from local storage by message id before the type checks.
            final List<Object> mContentList=loadAttachments(item.messageId,item.text);
            if(String.valueOf(4000).equals(item.messageType)){
                message.getContent().publisher=item.publisher;
                // School, faculty, name and avatar come from the logged-in user's saved settings,
                // not from the cached item.
                SchoolData college=new SchoolData();
                college.school_name= LoochaSettings.getCollege(BaseApplication.getInstance());
                college.depart_name=LoochaSettings.getCollegeFaculty(BaseApplication.getInstance());
                message.getContent().school=college;
                message.getContent().name= LoochaSettings.getCurrentUser().name;
                message.getContent().avatar= LoochaSettings.getCurrentUser().avatar;
                message.getContent().delete= String.valueOf(false);
                // A bet score that is not a valid integer only prints a stack trace, and bet_score
                // is not set.
                try {
                    message.setBet_score(Integer.valueOf(item.betScore));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Only homepage messages with attachments register for progress, and only
            // SyncFileCache entries contribute paths. For example, two files and one text content
            // give a list of two paths.
            if(item.forHomePage && (mContentList!=null && !mContentList.isEmpty())){
                List<String> filePaths = new ArrayList<>(mContentList.size());
                for (Object content : mContentList) {
                    if (content instanceof SyncFileCache) {
                        SyncFileCache fileCache = (SyncFileCache) content;
                        filePaths.add(fileCache.localUri);
                    }
                }
                if (!filePaths.isEmpty()) {
                    UploadProgressReceiver.getInstance().start(filePaths);
                }
            }
            UploadManager.getInstance().submit(message,mContentList,uploadListener);
        }
    }

    /**
     * Returns contents in the order the processor supplies them. Type "7" contents become
     * SyncFileCache objects built from the SyncFile base and its local uri; everything else is
     * kept as an MContent.
     */
    private List<Object> loadAttachments(String message_id,String content){

        List<MContent> contents = SpaceMessageProcessor3.getInstance()
                .getContentsByParentId(message_id);
        List<Object> mContentList = new ArrayList<>();
        for (MContent mContent : contents) {
            if (String.valueOf(7).equals(mContent.getType())) {
                SyncFile file = (SyncFile) mContent.getBase();
                mContentList
                        .add(new SyncFileCache(file.local_uri,file,1));
            } else {
                mContentList.add(mContent);
            }
        }
        return mContentList;
    }
}
