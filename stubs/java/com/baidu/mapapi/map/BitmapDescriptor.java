// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image (the stand-in keeps none).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
