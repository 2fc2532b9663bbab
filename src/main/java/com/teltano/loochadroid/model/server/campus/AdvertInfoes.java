/*
 * Serializable batch of AdvertInfo entries with a long time value.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;

public class AdvertInfoes implements Serializable {
    public List<AdvertInfo> infos;
    public long time;
}
