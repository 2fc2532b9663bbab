/*
 * Home page data from the server: a recommended user, visitor info, news, campus space messages,
 * summary counts and cover image details. It acts both as a collection of space messages for
 * CollectionBase and as an entity keyed by id.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.CollectionBase;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.SpaceMessage;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Entity_HomePage extends CollectionBase<SpaceMessage> implements ServerEntity<String> {

    public UserEntity recommended;
    public List<SpaceMessage> campusSpaceMessage;
    public Visitor visitor;
    public List<News> news;
    // 被赞内容总数
    public String commendationCount;
    // 访客总数
    public String visitorCount;
    // 关注的好友总数
    public String relationCount;

    // 背景图片地址
    public String coverUrl;
    public String id;
    public String coverResId;

    /**
     * Returns the field itself, so the result is null when the reply had no campusSpaceMessage.
     */
    @Override
    public List<SpaceMessage> getList() {
        return campusSpaceMessage;
    }

    @Override
    public String getDisabled() {
        return String.valueOf(false);
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Sets id, which is the only value getId reads. The counts above stay as the strings the
     * server sent.
     */
    public void setId(String id) {
        this.id = id;
    }
}
