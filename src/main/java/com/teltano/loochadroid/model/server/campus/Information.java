/*
 * One info text with its Setting. The empty constructor lets JSON mapping create instances.
 */
package com.teltano.loochadroid.model.server.campus;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Information {
    public String info;
    public Setting setting;
    public Information(){}

}
