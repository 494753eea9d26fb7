/* Stand-in for Baidu location's Poi, which no registry serves: a named place near a location;
   without an address lookup here, BDLocation's list of them is empty. */
package com.baidu.location;

public class Poi {
    private final String name;

    public Poi(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
