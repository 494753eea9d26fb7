/* Stand-in for Baidu location's BDLocation, which no registry serves: one location result, taken from
   a platform android.location.Location (WGS84 as the platform gives it; no address lookup, so the
   address fields are empty). */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final String time;
    private double latitude;
    private double longitude;
    private double altitude;
    private float radius;
    private float speed;
    private float direction;
    private int satellites;

    /** A fix from the platform location, or (location null) TypeCriteriaException: no fix. */
    BDLocation(Location location) {
        long when = location != null ? location.getTime() : System.currentTimeMillis();
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(when));
        if (location == null) {
            locType = TypeCriteriaException;
            return;
        }
        locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        radius = location.getAccuracy();
        speed = location.getSpeed() * 3.6f;
        direction = location.getBearing();
        satellites = location.getExtras() != null ? location.getExtras().getInt("satellites", 0) : 0;
    }

    public int getLocType() {
        return locType;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getRadius() {
        return radius;
    }

    /** km/h. */
    public float getSpeed() {
        return speed;
    }

    public float getDirection() {
        return direction;
    }

    public int getSatelliteNumber() {
        return satellites;
    }

    /**
     * Always 0 in this stub, while Baidu's SDK reports the device's mobile operator here, with 0
     * meaning it is unknown.
     */
    public int getOperators() {
        return 0;
    }

    public String getCountryCode() {
        return "";
    }

    public String getCountry() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getStreet() {
        return "";
    }

    public String getAddrStr() {
        return "";
    }

    public String getLocationDescribe() {
        return "";
    }

    /**
     * Always a new empty list in this stub, while Baidu's SDK can fill it with nearby points of
     * interest when the location request asks for them.
     */
    public List<Poi> getPoiList() {
        return new ArrayList<>();
    }
}
