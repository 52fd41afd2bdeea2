/*
 * Scans a recording one fixed-size packet at a time and copies the matching packets to a second
 * file. That file is opened only at the first match. parse drives the loop and readPacket fills
 * one whole packet per call. I/O errors are printed, not thrown.
 */
package com.tortetec.tsparse;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pulls the GPS stream out of a .TS recording. The camera writes each GPS record as one 188-byte
 * transport packet that starts with 47 43 00 (sync byte, payload start, PID 0x300); those packets
 * are copied, in order, to the output file, where tsParser reads them. Nothing is written when the
 * recording holds no such packet.
 */
public class TSParse {
    private static final int PACKET_SIZE = 188;

    public static void parse(String tsPath, String outPath) {
        byte[] packet = new byte[PACKET_SIZE];
        OutputStream out = null;
        // Packets are taken at 188-byte steps from the start of the file, so the recording must
        // begin on a packet boundary.
        try (InputStream in = new BufferedInputStream(new FileInputStream(tsPath))) {
            while (readPacket(in, packet)) {
                if (packet[0] == 0x47 && packet[1] == 0x43 && packet[2] == 0x00) {
                    // Opening lazily is what leaves the output file uncreated when nothing
                    // matches.
                    if (out == null) {
                        out = new FileOutputStream(outPath);
                    }
                    out.write(packet);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The output is closed outside the try, so packets written before a read error are still
        // flushed and kept.
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean readPacket(InputStream in, byte[] packet) throws IOException {
        int n = 0;
        // A single read may return fewer bytes than asked for, so it repeats until the packet is
        // full.
        while (n < packet.length) {
            int r = in.read(packet, n, packet.length - n);
            // At end of file a partial packet is dropped: a 400-byte file gives two packets and
            // leaves 24 bytes unread.
            if (r < 0) {
                return false;
            }
            n += r;
        }
        return true;
    }
}
