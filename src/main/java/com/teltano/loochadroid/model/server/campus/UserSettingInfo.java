/*
 * Serializable holder that maps integer setting keys to string values.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.Map;

/**
 * 用户设定信息
 */
public class UserSettingInfo implements Serializable{

    public Map<Integer,String> settings;
}
