/*
 * Converts one WGS-84 point to GCJ-02 when it lies inside China's bounding box, and returns other
 * points unchanged. Offsets come from two series around the centre lon 105, lat 35. They are then
 * scaled from metres to degrees using the ellipsoid's radii of curvature at that latitude.
 */
package com.tortetec.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Coordinate helpers for the Google map: GPS (WGS-84) points are shown in GCJ-02 inside China,
 * by the public conversion formula (Krasovsky ellipsoid).
 */
public class GPSUtil {
    private static final double pi = Math.PI;
    /**
     * The ellipsoid's semi-major axis in metres, and below it the squared eccentricity.
     */
    private static final double a = 6378245.0;
    private static final double ee = 0.00669342162296594323;

    /** True when the point lies outside the rough bounding box of China. */
    public static boolean outOfChina(double lat, double lon) {
        // A rectangle only, so points near the border in neighbouring countries count as inside. A
        // point at lat 51.5, lon -0.1 is outside.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /** The WGS-84 point in GCJ-02, as a list of one point; points outside China are unchanged. */
    public static List<LatLng> gps84_To_Gcj02(double lat, double lon) {
        List<LatLng> result = new ArrayList<>();
        if (outOfChina(lat, lon)) {
            result.add(new LatLng(lat, lon));
            return result;
        }
        // At lat 35, lon 105 both x and y are 0, so the series give -100 and 300 before scaling.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        // magic * sqrtMagic is (1 - e² sin² lat)^1.5, which goes into the meridian radius below.
        // sqrtMagic alone goes into the prime vertical radius.
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        // The longitude scale shrinks with cos(lat), so the same metre offset gives more degrees
        // further north.
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        result.add(new LatLng(lat + dLat, lon + dLon));
        return result;
    }

    /**
     * A polynomial term plus three sine series. It must stay the same as the published
     * coefficients, or the shifts will not match the map.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }
}
