/*
 * UserEntity extended with a school name, birthday and gender, all kept as strings.
 */
package com.teltano.loochadroid.model.server.campus;

public class GameUserEntity extends UserEntity {

    public String school_name;
    public String birthday;
    public String gender;
}
