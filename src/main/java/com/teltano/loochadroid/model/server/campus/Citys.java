/*
 * Plain holder with no base type whose list comes from the JSON key "cities".
 */
package com.teltano.loochadroid.model.server.campus;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The city list that ServerResponseArea carries under "citys".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Citys {

    public List<City> cities;
}
