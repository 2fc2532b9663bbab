/*
 * Holds one server entry (uid, env, desc, uri, name, utime) as public fields; toString prints only
 * uid, env, desc and uri.
 */
package com.teltano.loochadroid.model.server;

public class Support extends BaseServerEntity{
    public String uid;    // 唯一id
    public String env;    // 环境, 如线上环境, 单机环境
    public String desc;   // 描述
    public String uri;    // 地址
    public String name;   // 城市
    public long utime;    // 更新时间

    @Override
    public String toString() {
        // Each field becomes a "label : value" line ending in a newline, and a null field prints
        // as "null". For example, uid "a" gives "uid : a".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("uid : ").append(uid).append("\n");
        stringBuilder.append("env : ").append(env).append("\n");
        stringBuilder.append("desc : ").append(desc).append("\n");
        stringBuilder.append("uri : ").append(uri).append("\n");
        return stringBuilder.toString();
    }
}
