/*
 * Holds a list of zones that starts out empty; getList exposes that same list to CollectionBase.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TelecomZones extends CollectionBase<TelecomZone> {

    private List<TelecomZone> zones = new ArrayList<TelecomZone>();

    public List<TelecomZone> getZones() {
        return zones;
    }

    public void setZones(List<TelecomZone> zones) {
        this.zones = zones;
    }

    /**
     * JsonIgnore keeps a duplicate "list" property out of the JSON. This returns the live zones
     * list, not a copy, and setZones can make it null.
     */
    @JsonIgnore
    @Override
    public List<TelecomZone> getList() {
        return zones;
    }
}
