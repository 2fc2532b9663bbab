/*
 * Maps processor interface classes to implementation classes and hands out one shared instance per
 * interface. getProcessor reads the static instance, so a registry must be installed with
 * setInstance first. Lookups hit an LruCache of created processors. On a miss, the implementation
 * is built with its no-argument constructor and cached, and an evicted processor is rebuilt fresh
 * on its next lookup.
 */
package com.teltano.loochadroid.provider.processor;

import com.teltano.loochadroid.provider.processor.conversation.FriendProcessor;
import com.teltano.loochadroid.provider.processor.conversation.FuncStatProcessor;
import com.teltano.loochadroid.provider.processor.impl.LocalDatabaseProcessorImpl;
import com.teltano.loochadroid.provider.processor.conversation.MobileLoginProcessor;
import com.teltano.loochadroid.provider.processor.conversation.ShareProcessor;
import com.teltano.loochadroid.provider.processor.conversation.UniverseDataProcessor;

import java.util.Hashtable;

public class ProcessorRegistry {

    /**
     * Maps interface to implementation; registering the same interface again replaces the earlier
     * class.
     */
    private Hashtable<Class<? extends ProcessorMarker>, Class<? extends ProcessorMarker>> processorClasses = new Hashtable<Class<? extends ProcessorMarker>,
            Class<? extends ProcessorMarker>>();

    /**
     * Sized in the field initializer, so getCacheSize runs during construction, before a
     * subclass's own fields are set; an override must not depend on them. The default LruCache
     * size counts entries, so at most 20 processors are kept.
     */
    private android.support.v4.util.LruCache<Class<? extends ProcessorMarker>, ProcessorMarker> processorCache = new android.support.v4.util.LruCache<Class<? extends ProcessorMarker>,
            ProcessorMarker>(getCacheSize());

    public ProcessorRegistry() {
        // registerDefaults is called from the constructor, so a subclass override also runs before
        // that subclass's fields are initialized.
        registerDefaults();

    }

    protected void register(Class<? extends ProcessorMarker> marker, Class<? extends ProcessorMarker> processorClass) {

        processorClasses.put(marker, processorClass);


    }

    protected int getCacheSize() {

        return 20;
    }

    protected void registerDefaults() {
        register(FriendProcessor2.class, FriendProcessor.class);
        register(PersonalMessageProcessor.class, com.teltano.loochadroid.provider.processor.conversation.PersonalMessageProcessor.class);
        register(ClientFuncNewProcessor.class, FuncStatProcessor.class);
        register(TimeSlotProcessor.class, ShareProcessor.class);
        register(RemoteActionProcessor.class, MobileLoginProcessor.class);
        register(DataFetchProcessor.class, UniverseDataProcessor.class);
        register(LocalDatabaseProcessor.class, LocalDatabaseProcessorImpl.class);
        register(GpChatProcessor.class, com.teltano.loochadroid.provider.processor.conversation.ChatProcessor.class);
    }

    /**
     * Replaced wholesale by setInstance; a newly installed registry starts with an empty cache, so
     * every processor is created again.
     */
    private static ProcessorRegistry instance;

    public static void setInstance(ProcessorRegistry registry) {

        instance = registry;
    }

    private static ProcessorRegistry getInstance() {

        return instance;
    }

    private android.support.v4.util.LruCache<Class<? extends ProcessorMarker>, ProcessorMarker> getCache() {

        return processorCache;
    }

    private Hashtable<Class<? extends ProcessorMarker>, Class<? extends ProcessorMarker>> getProcessorClasses() {

        return processorClasses;
    }

    /**
     * Synchronized on the class, so two threads cannot create two instances for one interface. A
     * class that was never registered gives a null implClass and a NullPointerException.
     * Instantiation errors are printed and null is returned without caching, so the next call
     * tries again.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <PROCESSOR extends ProcessorMarker> PROCESSOR getProcessor(Class<PROCESSOR> processorClass) {
        PROCESSOR processor = (PROCESSOR) getInstance().getCache().get(processorClass);
        if (processor == null) {
            Class<? extends ProcessorMarker> implClass = getInstance().getProcessorClasses().get(processorClass);
            try {
                processor = (PROCESSOR) implClass.newInstance();
                getInstance().getCache().put(processorClass, processor);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return processor;
    }

}
