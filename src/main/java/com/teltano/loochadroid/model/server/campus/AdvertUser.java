/*
 * Serializable user card inside an advert, with its own redirect, number and address kept as
 * Strings.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

public class AdvertUser implements Serializable {
    public String userId;
    public String name;
    public String desc;
    public String avatar;
    public String redirect;
    public String num;
    public String address;
}
