/*
 * Serializable location record holding address parts, coordinates, a radius and points of
 * interest.
 */
package cn.valririo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JiaLocationBean implements Serializable {

    public String describe;

    public float radius;
    public String operationers;
    public String country;
    public String countryCode;
    public String direction;
    public String district;
    public String Street;
    public String city;
    public String citycode;
    public String addr;
    public String[] poi;
    public double latitude;
    public double lontitude;

    public List<String> pois;

    /**
     * Creates the pois list lazily on the first add; the separate poi array field is left
     * untouched.
     */
    public void addPoi(String s) {
        if (pois == null) {
            pois = new ArrayList<>();
        }
        pois.add(s);
    }

    /**
     * Returns the live list, or null if addPoi was never called.
     */
    public List<String> getPoi() {
        return pois;
    }

    public void clearPoi() {
        if (pois != null)
            pois.clear();
    }
}
