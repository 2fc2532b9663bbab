/*
 * Serializable holder for a map from strings to string sets; the no-argument constructor leaves
 * the map null.
 */
package com.teltano.loochadroid.cachebean;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class StringSetMapBean  implements Serializable{
    public Map<String,Set<String>> map;
    public StringSetMapBean(){}
    public StringSetMapBean(Map<String,Set<String>> map){
        this.map = map;
    }

}
