/*
 * Comment page that, on back press, returns the latest praise, comment and share counts of the
 * shown message to its caller, tagged with flowId. A flowId of -1, the default when the extra is
 * missing, means no result is set.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.cachebean.CacheContent;

public class ActCampusSpaceCommentQ extends ActCampusSpaceComment {

    private int flowId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent!=null){
            flowId = intent.getIntExtra("flowId",-1);
            // FROM is read here for every intent. The parent onCreate overwrites it only when a
            // CacheContent extra is present.
            fromSource =intent.getStringExtra("FROM");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed closes the activity.
        setResultExtras();
        super.onBackPressed();
    }

    private void setResultExtras(){
        if (flowId != -1){
            Intent data = new Intent();
            data.putExtra("flowId",flowId);
            // If the control was never created, no result is set. The counts are sent as strings,
            // for example praiseCount 3 becomes "3".
            CacheContent cacheContent = returnToHome();
            if (cacheContent != null){
                data.putExtra("praise_count",String.valueOf(cacheContent.praiseCount));
                data.putExtra("comment_count",String.valueOf(cacheContent.commentCount));
                data.putExtra("share_count",String.valueOf(cacheContent.shareCount));
                setResult(RESULT_OK,data);
            }
        }
    }

    /**
     * Returns the control's current CacheContent, or null while the control does not exist.
     */
    protected CacheContent returnToHome(){
        return commentControl != null ? commentControl.getCacheContent() : null;
    }
}
