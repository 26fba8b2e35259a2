// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption (SDK not served by any registry).
package com.baidu.location;

/** Settings of a {@link LocationClient}. */
public class LocationClientOption {

    boolean openGps;
    String coorType;
    int scanSpan;

    public LocationClientOption() {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Coordinate system of the fixes, e.g. "bd09ll". */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; below 1000 the client gives one fix per start(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
