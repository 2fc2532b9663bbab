/*
 * Names the EntityProcessor for ChatPush models without adding methods; ChatPushCache implements
 * it.
 */
package com.teltano.loochadroid.campuscloud.dao;

import com.teltano.loochadroid.model.server.campus.ChatPush;
import com.teltano.loochadroid.provider.processor.EntityProcessor;

public interface ChatPushDao extends EntityProcessor<ChatPush> {
}
