/*
 * Base for content types that round-trip through JSON: toObjectData serializes, each subclass's
 * parseObjectData parses back, and clone chains the two.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.utils.JsonSerializer;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseContent implements Serializable {
    public abstract BaseContent parseObjectData(String content);

    public String toObjectData() {
        try {
            return JsonSerializer.toJsonSafe(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies by JSON round trip, not Object.clone, so only JSON-visible fields carry over.
     */
    @Override
    public BaseContent clone() {
        return  this.parseObjectData(this.toObjectData());

    }
}
