/*
 * Builds 8-bit RGB PNG bytes in memory: picture picks sky and ground colours from the seed's hash
 * and darkens rows downward, while rows deflates each filter-0 row into one IDAT chunk between the
 * signature, IHDR and IEND chunks.
 */
package com.zendelix.stubs.cloud;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.IntFunction;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Plain RGB PNG pictures for the stand-in's image URLs (a sky over ground, tinted per seed). */
public final class Png {
    private Png() {
    }

    public static byte[] picture(int width, int height, String seed) {
        int h = seed.hashCode();
        int[] sky = {90 + (h & 63), 140 + ((h >> 6) & 63), 200 + ((h >> 12) & 31)};
        int[] ground = {60 + ((h >> 17) & 63), 110 + ((h >> 23) & 63), 50 + ((h >> 27) & 31)};
        return rows(width, height, y -> {
            int[] c = y < height * 3 / 5 ? sky : ground;
            int shade = y * 40 / height;
            return new int[]{Math.max(0, c[0] - shade), Math.max(0, c[1] - shade), Math.max(0, c[2] - shade)};
        });
    }

    /** A picture whose every row is one colour, {r, g, b} of the row's index. */
    public static byte[] rows(int width, int height, IntFunction<int[]> rowColor) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    int[] c = rowColor.apply(y);
                    for (int x = 0; x < width; x++) {
                        z.write(c[0]);
                        z.write(c[1]);
                        z.write(c[2]);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream i = new DataOutputStream(ihdr);
            i.writeInt(width);
            i.writeInt(height);
            i.write(new byte[]{8, 2, 0, 0, 0});
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", raw.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }
}
