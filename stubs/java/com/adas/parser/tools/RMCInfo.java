// Stand-in for the com.adas GPS parser's RMCInfo: one GPS record of a video file. Latitude and
// longitude are the hex text of the record's 4 bytes (a little-endian float, NMEA ddmm.mmmm);
// the indicators are the letters N/S and E/W.
package com.adas.parser.tools;

public class RMCInfo {
    private final String lat;
    private final String log;
    private final String nsInd;
    private final String ewInd;

    public RMCInfo(String lat, String log, String nsInd, String ewInd) {
        this.lat = lat;
        this.log = log;
        this.nsInd = nsInd;
        this.ewInd = ewInd;
    }

    public String getLat() {
        return lat;
    }

    public String getLog() {
        return log;
    }

    public String getNSInd() {
        return nsInd;
    }

    public String getEWInd() {
        return ewInd;
    }
}
