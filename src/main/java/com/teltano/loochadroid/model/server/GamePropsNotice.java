/*
 * Message notice that adds a background image and can parse a JSON string into a new instance of
 * itself.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class GamePropsNotice extends MessageNotice {

    public String bgImg;

    /**
     * Deserializes the string into a new GamePropsNotice. Any exception is printed and null is
     * returned, so callers must check for null.
     */
    @Override
    public BaseContent parseObjectData(String obejct) {
        BaseContent baseContent = null;
        try {
            baseContent = JsonSerializer.fromJsonSafe(obejct,GamePropsNotice.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseContent;
    }
}
