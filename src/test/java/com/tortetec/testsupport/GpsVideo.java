/*
 * Writes small video files that carry nothing but GPS points, in two layouts. movie and ts
 * assemble the whole file in memory and pass it to write. Both call record to place one point's
 * status, hemisphere letters and NMEA floats in a fixed-size buffer at a given offset. Coordinates
 * are stored as absolute values, with the sign kept only in the S/W letters.
 */
package com.tortetec.testsupport;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Small camera recordings with a GPS track, in the layouts the players read. Points are
 * {latitude, longitude} in degrees, negative for S and W, written as NMEA ddmm.mmmm floats.
 */
public final class GpsVideo {
    /**
     * An MP4 (brand "isom") or MOV ("qt  ") whose moov holds a "gps " box (version, count,
     * offset/size pairs) pointing at one 128-byte "free" box per point, with the record's status
     * byte at +40 (+72 with shift 32). No points: a moov without the GPS box.
     */
    public static File movie(File file, String brand, int shift, double[]... points) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // 20 is the size field plus "ftyp", major brand, minor version and one compatible brand,
        // which adds up only for a four-character brand.
        out.writeInt(20);
        out.writeBytes("ftyp" + brand + "\0\0\2\0" + brand);
        // This is 16 bytes of header, version and count, plus 8 per offset/size pair, so two
        // points make 32.
        int gpsBox = points.length == 0 ? 0 : 16 + 8 * points.length;
        // moov holds only the gps box; the records follow moov, outside it.
        out.writeInt(8 + gpsBox);
        out.writeBytes("moov");
        if (gpsBox > 0) {
            out.writeInt(gpsBox);
            out.writeBytes("gps \0\0\1\1");
            out.writeInt(points.length);
            for (int i = 0; i < points.length; i++) {
                // 28 is the 20-byte ftyp plus moov's 8-byte header, so with two points the records
                // start at 60 and 188.
                out.writeInt(28 + gpsBox + 128 * i);
                out.writeInt(128);
            }
        }
        for (double[] p : points) {
            // Each record is framed as a 128-byte "free" box so box walkers skip it. putInt writes
            // the size big-endian because record hands the buffer back in that order.
            out.write(record(128, 40 + shift, p).putInt(0, 128).put(4, (byte) 'f').put(5, (byte) 'r').put(6, (byte) 'e').put(7, (byte) 'e').array());
        }
        return write(file, bytes.toByteArray());
    }

    /** A .TS: a video packet, then a GPS packet (47 43 00; +34 status, +35 N/S, +36 E/W, floats at +38 and +42) per point. */
    public static File ts(File file, double[]... points) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (double[] p : points) {
            byte[] video = new byte[188];
            video[0] = 0x47;
            video[1] = 0x41;
            bytes.write(video);
            bytes.write(record(188, 34, p).put(0, (byte) 0x47).put(1, (byte) 0x43).array());
        }
        return write(file, bytes.toByteArray());
    }

    /** Status 'A', N/S, E/W, then latitude and longitude as little-endian floats 4 and 8 bytes on. */
    private static ByteBuffer record(int size, int at, double[] p) {
        ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.BIG_ENDIAN);
        b.put(at, (byte) 'A').put(at + 1, (byte) (p[0] < 0 ? 'S' : 'N')).put(at + 2, (byte) (p[1] < 0 ? 'W' : 'E'));
        b.order(ByteOrder.LITTLE_ENDIAN).putFloat(at + 4, nmea(p[0])).putFloat(at + 8, nmea(p[1]));
        return b.order(ByteOrder.BIG_ENDIAN);
    }

    private static float nmea(double degrees) {
        double d = Math.abs(degrees);
        // Converts degrees to ddmm.mmmm: 48.5 becomes 4830.0 and -122.25 becomes 12215.0, with the
        // sign going to the S/W letter. As a float, only about seven significant digits survive.
        return (float) (Math.floor(d) * 100 + (d - Math.floor(d)) * 60);
    }

    private static File write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), data).toFile();
    }
}
