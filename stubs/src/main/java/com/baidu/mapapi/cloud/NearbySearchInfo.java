// Stand-in for the Baidu map SDK's com.baidu.mapapi.cloud.NearbySearchInfo (SDK not served by any registry).
package com.baidu.mapapi.cloud;

/** Parameters of a nearby search in a geotable of the LBS cloud. */
public class NearbySearchInfo {

    /** Access key. */
    public String ak;
    public int geoTableId;
    /** Centre as "longitude,latitude". */
    public String location;
    /** Search radius in metres. */
    public int radius;
    /** Sort order, e.g. "distance:1". */
    public String sortby;
    public int pageIndex;
    public int pageSize = 10;

    public NearbySearchInfo() {
    }
}
