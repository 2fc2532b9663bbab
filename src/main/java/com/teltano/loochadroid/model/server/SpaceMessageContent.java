/*
 * Wraps one integer-keyed string map, the same shape as SpaceMessageBase.messageInfo, in a
 * serializable object that Jackson can read into.
 */
package com.teltano.loochadroid.model.server;

import java.io.Serializable;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 其实是一个特殊的顶层value节点
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpaceMessageContent  implements Serializable{

    private static final long serialVersionUID = -2402857465398893211L;

    /**
     * Public and mutable; the no-arg constructor leaves it null.
     */
    public Map<Integer, String> messageInfo;

    public SpaceMessageContent(){
        super();
    }

    public SpaceMessageContent(Map<Integer, String> messageInfo){
        super();
        this.messageInfo = messageInfo;
    }
}
