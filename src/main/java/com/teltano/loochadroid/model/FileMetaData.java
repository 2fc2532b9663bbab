/*
 * Jackson-mapped, Java-serializable record of a media file's size, duration, source and display
 * dimensions, and gif flag; display dimensions start at -1, and two constants give micro-video
 * dimensions of 320 by 240.
 */
package com.teltano.loochadroid.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
@SuppressWarnings("JpaObjectClassSignatureInspection")
public class FileMetaData implements Serializable {
	public static final long serialVersionUID = 5889944273593624550L;
	public long fileSize;//文件大小
	public int  duration;//时长
	public int srcWidth;//原宽
	public int srcHeight;//原高
	public int thumbnailWidth=-1;//显示宽
	public int thumbnailHeight=-1;//显示高
	public boolean gifFlag;//是否gif图

	public static final int MICRO_VIDEO_WIDTH = 320;
	public static final int MICRO_VIDEO_HEIGHT = 240;
}
