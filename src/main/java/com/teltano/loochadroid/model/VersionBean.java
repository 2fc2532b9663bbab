/*
 * Jackson-mapped description of an app release: version code and name, minimum supported code,
 * force-update flag, APK and app names, carrier and province ids. Unknown JSON properties are
 * skipped instead of failing.
 */
package com.teltano.loochadroid.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionBean {
    /**
     * 最小满足版本号
     */
    public int minSupportVerCode;

    /**
     * 使用的运营商
     */
    public int carrier;
    /**
     * 最新版本apk的文件名
     */
    public String apkname;
    /**
     * 更新内容说明
     */
    public String updateDescription;
    /**
     * 最新的版本名称
     */
    public String verName;
    /**
     * 版本号
     */
    public int verCode;
    /**
     * 强制更新
     */
    public boolean forceUpdate;
    /**
     * 程序名
     */
    public String appname;
    /**
     * 省份id列表
     */
    public List<Integer> provinces;
}
