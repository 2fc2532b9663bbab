/*
 * Holds a personal or public space reply: the topic space, competition info and area, the home
 * page topic, the photo wall, found users, new comments and topic messages. Several field names
 * match ServerResponseSpace but have different types, such as MyTopicSpace here for myspace, so
 * the two classes are not interchangeable.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.CampusNewComment;
import com.teltano.loochadroid.model.server.campus.EntityTopic;
import com.teltano.loochadroid.model.server.campus.InfoList;
import com.teltano.loochadroid.model.server.campus.MyTopicSpace;
import com.teltano.loochadroid.model.server.campus.PhotoWalls;
import com.teltano.loochadroid.model.server.campus.TopicMessage;

/**
 * 个人空间和公共空间返回数据
 *
 */
public class ServerResponseCampusSpace extends BaseServerResponse {
    private static final long serialVersionUID = -5740637919262757534L;
    public MyTopicSpace myspace;
    public CompeteInfo competeInfo;
    public CompeteArea area;
    public EntityTopic homePage;
    public PhotoWalls photos;
    /**
     * 查找到用户
     */
    public InfoList infoList;
    public CampusNewComment campusNewComment;
	/**话题留言*/
    public TopicMessage spacemessage;

}
