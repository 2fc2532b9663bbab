package com.teltano.loochadroid.model.server.campus;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON keys are dropped on parsing, so the server can add fields without breaking older
 * clients.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class News{
	
	/**
	 * Codes for a selected channel or category. The values are not contiguous; for example, 15 and
	 * 56 through 59 are declared further down.
	 */
	public static final int SELECT_TYPE_HELP = 14;//求助 
	public static final int SELECT_TYPE_FOOD = 16;//美食
	public static final int SELECT_TYPE_SELF= 17;//自身
	public static final int SELECT_TYPE_STUDY= 18;//学习
	public static final int SELECT_TYPE_HUMOR= 19;//幽默笑话 

	public static final int SELECT_GREEN_OLYMPIC_QSLS = 20; // 绿色奥运--驱蚊杀蝇 
	public static final int SELECT_GREEN_OLYMPIC_YDFC = 21; // 绿色奥运--运动防虫
	public static final int SELECT_GREEN_OLYMPIC_QGJX = 22; // 绿色奥运--驱蟑灭鼠
	public static final int SELECT_GREEN_OLYMPIC_QCFY = 23; // 绿色奥运--驱虫防疫
	public static final int SELECT_GREEN_OLYMPIC_ZYZ = 24; // 绿色奥运--专业防治

	//发现
	public static final int SELECT_TYPE_ENTERTAINMENT = 30; //娱乐资讯
	/**
	 * The 30 to 34 codes here have the same numbers as the TYPE_INFORMATION_* constants below. A
	 * single switch over both sets cannot keep them apart.
	 */
	public static final int SELECT_TYPE_SPORT = 31; //体育资讯
	public static final int SELECT_TYPE_HAPPY_MOMENT = 32; //幸福时刻
	public static final int SELECT_TYPE_XINGYUXINYUAN = 33; //星语心愿
	public static final int SELECT_TYPE_WORD_NEWS = 34; //天下新闻
	public static final int SELECT_TYPE_CAMPUS_NEWS = 36; //校园活动

	public static final int SELECT_TYPE_MARKET = 15; //集市（二手交易）
	public static final int SELECT_TYPE_VIVID = 59; //有情世界-泳坛风采-游泳专区
	public static final int SELECT_TYPE_DISCOVER = 56; //暴走大学
	public static final int SELECT_TYPE_LIFE = 13; //校园生活
	public static final int SELECT_TYPE_LOVE = 11; //校园爱情
	public static final int SELECT_TYPE_NEWTHINGS = 12; //校园新鲜事
	public static final int SELECT_TYPE_IMAGE = 58; //校园美图

	public static final int SELECT_TYPE_PET = 57; //宠物
	
	//咨询
	public static final int TYPE_INFORMATION_NEWS = 30; //娱乐资讯
	/**
	 * Has the same value as SELECT_TYPE_SPORT (31). Which set applies depends on the caller's
	 * context, not the number.
	 */
	public static final int TYPE_INFORMATION_SPORTS = 31; //体育资讯
	public static final int TYPE_INFORMATION_HUMORS = 32; //幽默笑话
	public static final int TYPE_INFORMATION_CONSTELLATION = 33; //星座
	public static final int TYPE_INFORMATION_HOTTOPIC = 34; //时事热点
	public static final int TYPE_INFOARMTION_PARTTIME = 35; //元素咨询:兼职招聘
	public static final int TYPE_INFORMATION_PHOTOGRAPHY = 435;//美拍
	public static final int TYPE_INFORMATION_BEAUTY = 435; //美妆
	public static final int TYPE_INFORMATION_CUTE = 470; //萌宠
	public static final int TYPE_INFORMATION_FOOD = 483; //美食
	public static final int TYPE_INFORMATION_MOVIE = 453; //电影
	public static final int TYPE_INFORMATION_NOVEL = 442; //小说

	//休闲
	public static final int  TYPE_INFOARMTION_GAME = 600; //游戏茶馆
	/**
	 * Leisure codes go up in steps of 10 from 600 to 660, and the later groups continue the
	 * pattern up to 770.
	 */
	public static final int  TYPE_INFOARMTION_HUMOR = 610; //幽默笑话
	public static final int  TYPE_INFOARMTION_TRAVEL = 620; //旅游度假
	public static final int  TYPE_INFOARMTION_TECHNOLOGY = 630; //数码科技
	public static final int  TYPE_INFOARMTION_WORK = 640; //办公文秘
	public static final int  TYPE_INFOARMTION_SPORT_ENTERTAIMENT = 650; //体育娱乐
	public static final int  TYPE_INFOARMTION_LEISURE_OHTER = 660; //其它


	public static final int TYPE_INFORMATION_GOSSIP= 670; //八卦秘闻
	public static final int TYPE_INFORMATION_MARKET= 680; //系统集市
	public static final int TYPE_INFORMATION_LOVE= 690; //爱情万岁
	public static final int TYPE_INFORMATION_HELP= 700; //校园求助
	public static final int TYPE_INFORMATION_SELF= 710; //本地方言
	public static final int TYPE_INFORMATION_STUDY= 720; //学习资料

	//茶馆
	public static final int TYPE_GREEN_OLYMPIC_QSLS = 730; // 绿色奥运--驱蚊杀蝇
	public static final int TYPE_GREEN_OLYMPIC_YDFC = 740; // 绿色奥运--运动防虫
	public static final int TYPE_GREEN_OLYMPIC_QGJX = 750; // 绿色奥运--驱蟑灭鼠
	public static final int TYPE_GREEN_OLYMPIC_QCFY = 760; // 绿色奥运--驱虫防疫
	public static final int TYPE_GREEN_OLYMPIC_ZYZ = 770; // 绿色奥运--专业防治

	
	/**
	 * Public fields are filled directly by Jackson. The job-posting fields below are only set for
	 * items that carry them and stay null otherwise.
	 */
	public String id;
	public String title; //标题
	public String summary; //简介摘要
	public String image; //商品图集
	public String fbsj; //职位发布时间
	public String lxr; //联系人
	public String lxdh; //联系电话
	public String gsmc; //公司名称
	public String zwmc; //职位名称
	public String zwms; //职位说明
	public String gsdz; //公司地址
	public String xlyq; //学历要求
	public String gzjy; //工作经验
	public String zprs; //招聘人数
	public String gshy; //公司行业
	public String gslx; //公司类型
	public String gsgm; //公司规模
	public String gzdd; //工作地点
	public String gzsj; //工作时间
	public String xzdy; //薪资待遇
	public String gsjs; //公司介绍
	public String smid; //商品ID
    public String hot_time;
	public String time;
    /**
     * Starts out non-null, so a freshly built News can be read without a null check. Parsing can
     * still replace it with whatever the JSON holds.
     */
    public SpaceRealtimeInfo realtimeInfo = new SpaceRealtimeInfo();
	public String cid; //分类ID
	public String disabled; //新的下架状态
    /**
     * Image sizes stay 0 when the server leaves them out.
     */
    public int sm_w;//小图宽度
    public int sm_h;//小图高度
    public int md_w;//中图宽度
    public int md_h;//中图高度

}
