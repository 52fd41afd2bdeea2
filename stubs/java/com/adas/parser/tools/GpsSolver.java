// Stand-in for the com.adas GPS parser (not on Maven Central): reads the GPS records of a MOV
// file, in the layout the screens' getVideoInfo reads from MP4. The moov atom holds a "gps "
// atom: 4 bytes version, a 4-byte count, then count pairs of 4-byte offset and size (big-endian).
// Each record at its offset: status 'A' or 'V' at +40 (at +72 when the record is shifted by 32
// bytes), N/S at +41, E/W at +42, latitude at +44 and longitude at +48 as little-endian floats.
// It reads plain records only: isEncrypted() is false and the key empty.
package com.adas.parser.tools;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class GpsSolver {
    private static GpsSolver instance;

    public static synchronized GpsSolver getInstance() {
        if (instance == null) instance = new GpsSolver();
        return instance;
    }

    /** The file's records in order, or null when it has no GPS atom or no valid record. */
    public List<RMCInfo> getGpsData(String path) {
        List<RMCInfo> list = new ArrayList<>();
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            long[] moov = findAtom(f, 0, f.length(), "moov");
            long[] gps = moov == null ? null : findAtom(f, moov[0] + 8, moov[1], "gps ");
            if (gps == null) return null;
            f.seek(gps[0] + 12);
            int count = f.readInt();
            for (int i = 0; i < count; i++) {
                f.seek(gps[0] + 16 + 8L * i);
                long offset = f.readInt() & 0xffffffffL;
                byte[] rec = new byte[84];
                f.seek(offset);
                if (f.read(rec) < 52) continue;
                int shift = isStatus(rec[40]) ? 0 : isStatus(rec[72]) ? 32 : -1;
                if (shift < 0) continue;
                list.add(new RMCInfo(hex(rec, 44 + shift), hex(rec, 48 + shift),
                        String.valueOf((char) rec[41 + shift]), String.valueOf((char) rec[42 + shift])));
            }
        } catch (IOException e) {
            return null;
        }
        return list.isEmpty() ? null : list;
    }

    public boolean isEncrypted() {
        return false;
    }

    public String getlatLongKey() {
        return "";
    }

    private static boolean isStatus(byte b) {
        return b == 'A' || b == 'V';
    }

    /** {start, end} of the first atom of the type between from and to, or null. */
    private static long[] findAtom(RandomAccessFile f, long from, long to, String type) throws IOException {
        byte[] name = new byte[4];
        for (long pos = from; pos + 8 <= to; ) {
            f.seek(pos);
            long size = f.readInt() & 0xffffffffL;
            f.readFully(name);
            if (size == 1) size = f.readLong();
            else if (size == 0) size = to - pos;
            if (size < 8) return null;
            if (type.equals(new String(name, "ISO-8859-1"))) return new long[]{pos, pos + size};
            pos += size;
        }
        return null;
    }

    private static String hex(byte[] b, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + 4; i++) sb.append(String.format("%02x", b[i] & 0xff));
        return sb.toString();
    }
}
