/*
 * Plain holder with no base type whose list comes from the JSON key "provinces".
 */
package com.teltano.loochadroid.model.server.campus;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The province list that ServerResponseArea carries under "provinces".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Provinces {

    public List<Province> provinces;
}
