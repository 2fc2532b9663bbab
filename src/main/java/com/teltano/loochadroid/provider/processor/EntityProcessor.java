/*
 * Common contract for processors of one server entity type: checking for data, refreshing, adding,
 * updating a named field, removing and clearing.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.model.server.ServerEntity;

public interface EntityProcessor<E extends ServerEntity> extends EntityProcessorBase {

    /**
     * Callback giving a current count against a total.
     */
    public interface PairListener {
        public void onProgress(int current, int total);
    }

    public boolean hasData();

    public void refresh();

    public void add2(E entity);

    public void addAt(E entity, int index);

    public void updateFields(String name, String[] values);

    public void remove(E entity);

    public void clear2();
}
