/*
 * Describes one advert entry. type picks its layout from the TYPE_* codes, and the other fields
 * carry the text, images, redirect and button.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

public class TelecomPwdAdvertInfo extends BaseServerEntity{

	public static final int TYPE_TOP = 1;//顶部广告 描述， 
	public static final int TYPE_IMG = 2;//广告图片左 描述右 标题跳转（一行）区
	public static final int TYPE_ONLY_IMG = 3;//只有顶部图片
	public static final int TYPE_REDIRECT = 4;//只有标题跳转
	public static final int TYPE_IMG_REDIRECT = 7;//广告图片左 描述右 标题跳转
	public static final int TYPE_ICON = 8;//只有图标
	/**
	 * As numbers, 12 equals ICON | REDIRECT (8 | 4), and 24 equals ICON | BUTTON (8 | 16).
	 */
	public static final int TYPE_ICON_REDIRECT = 12;//图标标题跳转
	public static final int TYPE_BUTTON = 16;//一个按钮
	public static final int TYPE_ICON_BUTTON = 24;

	public String jobId;
	public String title;
	public String desc;
	public String icon;
	public String bg;
	public String redirect;
	public String button;
	/**
	 * Holds one of the TYPE_* codes above.
	 */
	public int type;
	public String status;
	public long time;
}
