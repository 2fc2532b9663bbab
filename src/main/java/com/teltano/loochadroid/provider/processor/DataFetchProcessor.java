/*
 * Declares generic fetches of server entities whose id type is String: paged loads into a
 * PagedList and single fetches into a given class, each also offered with an extra tag argument.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.cachebean.PagedList;
import com.teltano.loochadroid.model.server.ServerEntity;

/**
 * The paged loads return nothing, so their results reach the caller only through the PagedList
 * passed in.
 */
public interface DataFetchProcessor extends ProcessorMarker {
    <DATA extends ServerEntity<String>> void loadEntities(PagedList<DATA> target, String fromId, String type, String path,
                                                          String keyword, int count, StorageTarget storageTarget);

    <DATA extends ServerEntity<String>> void loadEntitiesWithTag(PagedList<DATA> target, String fromId, String type, String path,
                                                                 String keyword, int count, StorageTarget storageTarget, String tag);

    <DATA extends ServerEntity<String>> DATA fetchEntity(String type, String param, String key, Class<DATA> clazz);

    <DATA extends ServerEntity<String>> DATA fetchEntityWithTag(String type, String param, String key, Class<DATA> clazz, String tag);
}
