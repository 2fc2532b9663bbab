package com.teltano.loochadroid.model.server;

/**
 * Search filters for students, where 0 in gender means no limit.
 */
public class QueryParameterSearchStudent {
    public long group_id;	//学校id
    public String name;	//用户姓名
    public int gender;	//性别:1 男 2:女 0:不限
    public int year;	//入学年份:2012:2012年
    public long depart_id;	//系标识:226:学校java编程系
    public long province_id;	//所在省份标识:3:安徽省
    public long city_id;	//所在市标识:77:安庆市
    public long birth_province_id;	//出身省份标识:1:北京
    public long birth_city_id;	//出身市标识:9:北京市

    //01.查找在读生(默认) 02.查找校友
    public int type;
}
