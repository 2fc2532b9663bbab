package com.teltano.loochadroid.cachebean;

import java.io.Serializable;

/**
 * Data Object, mapping to database which serves for cache
 */
public interface Cacheable<T> extends Serializable {

	/**
	 * Load data from original data item
	 *
	 * @return true for success; false for fail
	 */
	boolean loadFrom(T value);
}
