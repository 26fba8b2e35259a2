// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation (SDK not served by any registry).
package com.baidu.location;

/** One position fix handed out by {@link LocationClient}. */
public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String city;
    private final String addrStr;

    BDLocation(double latitude, double longitude, float radius, String city, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.city = city;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy of the fix in metres. */
    public float getRadius() {
        return radius;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
