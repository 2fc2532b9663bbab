/*
 * Bundles FloatTotals items under a key with caller-set minimum and maximum values.
 */
package com.teltano.loochadroid.cachebean;

import java.util.List;

public class FloatTotalsGroup {
    public String key;
    public float maxValue;
    public float minValue;
    public List<FloatTotals> items;
}
