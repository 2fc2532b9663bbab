/*
 * Passes traffic records to FlowControlProcessor's queue through one shared instance; a failure to
 * enqueue is logged and swallowed, so callers never see it.
 */
package com.teltano.loochadroid.utils;

import com.teltano.loochadroid.model.FlowControlEntity;
import com.teltano.loochadroid.provider.processor.FlowControlProcessor;

/**
 * Collects the network traffic the app's connections count, and hands each record to the
 * traffic table.
 */
public class FlowControlCollector {

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final FlowControlCollector INSTANCE = new FlowControlCollector();

    public static FlowControlCollector getInstance() {
        return INSTANCE;
    }

    private FlowControlCollector() {
    }

    public void addEntity(FlowControlEntity entity) {
        try {
            FlowControlProcessor.getInstance().enqueue(entity);
        } catch (Exception e) {
            AppLogger.error("FlowControlCollector", "traffic not recorded: ", e.toString());
        }
    }
}
