/*
 * Pairs a name with a mobile number string, with no behaviour beyond the empty constructor.
 */
package com.teltano.loochadroid.model.server;

public class UserMobile {
    public String name;
    public String mobile;

    public UserMobile() {
        // Nothing to do
    }
}
