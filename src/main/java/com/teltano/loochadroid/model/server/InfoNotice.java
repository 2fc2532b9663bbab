/*
 * A MessageNotice for a real-time info item that carries the message id, its catalog id and a
 * SpaceRealtimeInfo. parseObjectData returns null when deserialization throws.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.utils.JsonSerializer;

/**
 * 实时信息
 *
 */
public class InfoNotice extends MessageNotice{

    public String message_id; // messId

    public String catalog_id; //分类信息id
    
    public SpaceRealtimeInfo realtimeInfo;
    
    @Override
    public BaseContent parseObjectData(String json){
		InfoNotice data = null;
        try {
            data = JsonSerializer.fromJsonSafe(json, InfoNotice.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  data;
    }
}
