/*
 * Serializable wrapper carrying a list of AdvertUser entries.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;

public class AdvertUserHolder implements Serializable {
    public List<AdvertUser> users;
}
