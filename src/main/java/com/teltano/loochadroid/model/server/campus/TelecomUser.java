/*
 * One participant in an activity. Identity comes from activity_user_id, falling back to the nested
 * entity. Per-type upload counters are read and bumped according to the activity template flags
 * that ActivityProcessor tests.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.utils.HashCodeUtil;
import com.teltano.loochadroid.utils.ValueParser;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TelecomUser implements ServerEntity<String>{

    /**
     * Decides equality only when both sides have a null activity_user_id.
     */
    public UserEntity entity;
    public String school_name;
    public String depart_name;
    public String show_name;
    public String activity_user_id;
    public String activity_type;
    public String activity_id;
    public String round;
    public String vote_count;
    public String rank;
    public String music_count;
    public String video_count;
    public String image_count;
    public String area_name;
    public String music_name;
    public String declaration;
    public String attribute;
    public String leave_count;
    public String level;
    public String music_share_count;
    public String activity_round;
    public long enroll_time;
    public String gender;
    public String activity_vote_flag;
    public String count1;
    public String count2;

    public String music_message_id;
    public String gift_count;
    public String follow_count;
    public String follow_flag;
    public String judgeFlag;
    public String judgedCount;
    
    @Override
    public String getId() {
        return activity_user_id;
    }
    
    /**
     * Always the string "false".
     */
    @Override
    public String getDisabled() {
        return String.valueOf(false);
    }
    
    @Override
    public int hashCode() {
        // value of 23 is just a arbitrary odd constant.
        int hashPrime = 23;
        // the combined values are discarded, so the hash stays constant
        HashCodeUtil.combineHash(hashPrime, activity_user_id);
        HashCodeUtil.combineHash(hashPrime, entity);
        return hashPrime;
    }
    
    @Override
    public boolean equals(Object o) {
        // Works through three cases. If this id is non-null, the result is plain id equality. If
        // both ids are null, the entities are compared null-safely. If only the other id is
        // non-null, the result is false. For example, two users with id "7" are equal even when
        // their entity fields differ.
        boolean result = false;
        if (o instanceof TelecomUser) {
            if (getId() == null) {
                if (((TelecomUser) o).getId() == null) {
                    if (entity != null) {
                        result = entity.equals(((TelecomUser) o).entity);
                    } else {
                        result = ((TelecomUser) o).entity == null;
                    }
                }
            } else {
                result = getId().equals(((TelecomUser) o).getId());
            }
        }
        return result;
    }

    /**
     * Type 2 counts music only. Any other type adds up the music, image and video counts for each
     * template flag it has set; for example, a type with both the 2048 and 1024 flags returns
     * music_count plus image_count.
     */
    public int getUploadCount(int activityType){
    	int uploadCount = 0;
    	if(activityType == 2){
    		uploadCount =  ValueParser.parseInt(music_count);
    	}else {
    		if(ActivityProcessor.isTemplateFlag2048(activityType))
    			uploadCount+=ValueParser.parseInt(music_count);
    		if(ActivityProcessor.isTemplateFlag1024(activityType))
    			uploadCount+=ValueParser.parseInt(image_count);
    		if(ActivityProcessor.isTemplateFlag4096(activityType))
    			uploadCount+=ValueParser.parseInt(video_count);	
    	}
    	return uploadCount;
    }
    
    /**
     * Unlike getUploadCount, this raises only the first counter whose flag matches, checked in the
     * order music, image, video, and stores it back as a string. Type 2 gets no special case here.
     */
    public void plusUploadCount(int activityType){
    	if(ActivityProcessor.isTemplateFlag2048(activityType))
    		music_count = String.valueOf(ValueParser.parseInt(music_count)+1);
    	else if(ActivityProcessor.isTemplateFlag1024(activityType))
    		image_count = String.valueOf(ValueParser.parseInt(image_count)+1);
    	else if(ActivityProcessor.isTemplateFlag4096(activityType))
    		video_count = String.valueOf(ValueParser.parseInt(video_count)+1);
    }
    /**
     * Codes for judgeFlag, which is a string and must be parsed before it is compared.
     */
    public static final int JUDGE_FLAG_CAN_NOT_JUDGE = 0;
    public static final int JUDGE_FLAG_NOT_JUDGE = 1;
    public static final int JUDGE_FLAG_HAS_JUDGE = 2;

}
