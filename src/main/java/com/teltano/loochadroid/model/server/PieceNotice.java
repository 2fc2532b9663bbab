/*
 * Notice payload for a collected piece, adding graph, piece and image URL fields to MessageNotice.
 * parseObjectData builds a new instance from JSON through JsonSerializer.fromJsonSafe, and any
 * exception is printed and gives null.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import java.io.Serializable;

public class PieceNotice extends MessageNotice implements Serializable {
    private static final long serialVersionUID = 9087006264025109995L;
    public String graph_id;
    public String piece_id;
    public String img_url;

    @Override
    public BaseContent parseObjectData(String objectData) {
        PieceNotice mPieceNotice;
        try {
            mPieceNotice = JsonSerializer.fromJsonSafe(objectData, PieceNotice.class);
        } catch (Exception e) {
            e.printStackTrace();
            mPieceNotice = null;
        }
        return mPieceNotice;
    }
}
