package com.teltano.loochadroid.utils;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The observers of one source, in the order they were added. An observer may add or remove
 * observers while it is being notified: the running loop keeps the set it started with.
 */
public class ObserverSet<T> extends CopyOnWriteArraySet<T> {
}
