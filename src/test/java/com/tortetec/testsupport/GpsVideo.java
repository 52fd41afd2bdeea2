package com.tortetec.testsupport;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Small camera recordings with a GPS track, in the layouts the players read. Points are
 * {latitude, longitude} in degrees, negative for S and W; a file is written as NMEA ddmm.mmmm floats.
 */
public final class GpsVideo {
    private GpsVideo() {
    }

    /**
     * An MP4 (brand "isom") or MOV (brand "qt  ") whose moov holds a "gps " box (version, count,
     * offset/size pairs) pointing at one 128-byte "free" box per point, the record's status byte at
     * +40, or at +72 with shift 32. No points: a moov without the GPS box.
     */
    public static File movie(File file, String brand, int shift, double[]... points) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(20);
        out.writeBytes("ftyp" + brand);
        out.writeInt(0x200);
        out.writeBytes(brand);
        int gpsBox = points.length == 0 ? 0 : 16 + 8 * points.length;
        out.writeInt(8 + gpsBox);
        out.writeBytes("moov");
        if (gpsBox > 0) {
            out.writeInt(gpsBox);
            out.writeBytes("gps ");
            out.writeInt(0x101);
            out.writeInt(points.length);
            for (int i = 0; i < points.length; i++) {
                out.writeInt(28 + gpsBox + 128 * i);
                out.writeInt(128);
            }
        }
        for (double[] p : points) {
            ByteBuffer rec = record(128, 40 + shift, p);
            rec.putInt(0, 128);
            rec.position(4);
            rec.put("freeGPS ".getBytes());
            out.write(rec.array());
        }
        return write(file, bytes.toByteArray());
    }

    /** A .TS whose GPS packets (47 43 00) follow a video packet each: +34 status, +35 N/S, +36 E/W, +38/+42 floats. */
    public static File ts(File file, double[]... points) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (double[] p : points) {
            byte[] video = new byte[188];
            video[0] = 0x47;
            video[1] = 0x41;
            video[3] = 0x10;
            bytes.write(video);
            ByteBuffer gps = record(188, 34, p);
            gps.put(0, (byte) 0x47).put(1, (byte) 0x43).put(2, (byte) 0x00);
            bytes.write(gps.array());
        }
        return write(file, bytes.toByteArray());
    }

    /** Status 'A', N/S, E/W, then latitude and longitude floats (little-endian) 3 and 7 bytes on. */
    private static ByteBuffer record(int size, int at, double[] p) {
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        b.put(at, (byte) 'A').put(at + 1, (byte) (p[0] < 0 ? 'S' : 'N')).put(at + 2, (byte) (p[1] < 0 ? 'W' : 'E'));
        b.putFloat(at + 4, nmea(p[0])).putFloat(at + 8, nmea(p[1]));
        return b;
    }

    private static float nmea(double degrees) {
        double d = Math.abs(degrees);
        return (float) (Math.floor(d) * 100 + (d - Math.floor(d)) * 60);
    }

    private static File write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }
}
