/*
 * Defines the contract for an upload-queue task over entity type E: subclasses must supply sending
 * and the entity class, and may override the optional hooks, whose defaults do nothing or return
 * -1 or false.
 */
package com.teltano.loochadroid.upload;

import com.teltano.loochadroid.model.server.MContent;

import java.util.List;

/**
 * The base class of upload queue task.
 */
abstract public class BaseUploadTask<E> {

    public abstract int send(E data, List<MContent> attach, Object relatedObject) throws Exception;

    public abstract Class<Object> getEntityClass();

    public Object create(E data, List<MContent> attach) throws Exception{
        return -1;
    }

    public boolean onFailure(E data,Object relatedObject, int taskType, long processType,boolean onSend){
        return false;
    }

    public void handleStatusCode(int code){
    }

    public boolean isPersistent(){
        return false;
    }
}
