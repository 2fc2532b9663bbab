/*
 * Holds name, school and birthday strings for JSON, ignoring unknown properties. The
 * three-argument constructor fills all fields in that order.
 */
package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VerifyData{
    public String name;
    public String school;
    public String birthday;

    public VerifyData() {
        // Nothing to do
    }

    public VerifyData(String name, String school, String birthday) {
        this.name = name;
        this.school = school;
        this.birthday = birthday;
    }
}
