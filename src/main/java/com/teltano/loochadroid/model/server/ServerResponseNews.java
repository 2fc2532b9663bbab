/*
 * Holds a new-message reply in four optional parts: information entries, a news wrapper, settings
 * and news contents, each left null when the reply does not set it.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.Informations;
import com.teltano.loochadroid.model.server.campus.NewsContents;
import com.teltano.loochadroid.model.server.campus.NewsWrap;
import com.teltano.loochadroid.model.server.campus.Settings;

/**
 * 新消息返回
 *
 */
public class ServerResponseNews extends BaseServerResponse {
    private static final long serialVersionUID = -1649980303829146245L;
    public Informations informations;
    public NewsWrap newsWrap;
    public Settings settings;
    public NewsContents newsContent;
}
