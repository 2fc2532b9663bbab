package com.teltano.loochadroid.utils;

import java.util.Observable;

/**
 * A model that the app's views observe; a subclass decides through hasChanged whether
 * notifyObservers reaches them.
 */
public class ObservableModel extends Observable {
}
