/*
 * Compresses a bitmap packed eight pixels per byte into printer graphic commands, cut into
 * horizontal bands of 100 rows first, then 300 rows, with the remainder last. Each band gets a
 * fixed command prefix, its width in pixels and its height as two little-endian bytes, then
 * compressed data and a fixed trailer. compress turns runs of 0x00 or 0xFF into a marker and count
 * and copies other bytes, and getCodeCount measures each run.
 */
package com.bixolon.printer.print;

import android.util.Log;

import com.bixolon.printer.BixolonPrinter;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class RunLengthEncoding {

    private final static String TAG = "RunLengthEncoding";
    private static byte[] RLE_COMMAND1 = new byte[] {0x08, 0x43, 0x52, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static byte[] RLE_COMMAND3 = new byte[] {0x08, 0x43, 0x52, (byte)0xFF, 0x00};
    private static int HEIGHT_OFFSET = 100;
    /**
     * All output goes into one buffer of this size; literal bytes copy one for one and a run costs
     * at least two bytes, and an encoding larger than this makes ByteBuffer.put throw
     * BufferOverflowException.
     */
    private static int CAPACITY = 172032;

    public static byte[] encode(byte[] bitmapData, int xL, int yL)
    {
        int xTotal = 0;
        int totalSize = 0;
        int offset = 0;
        int heightOffset = HEIGHT_OFFSET;

        boolean first = true;

        ByteBuffer bb = ByteBuffer.allocate(CAPACITY);

        // Bytes per row, rounded up: 384 pixels give 48, 385 give 49.
        if(xL % 8 == 0) {
            xTotal = xL / 8;
        }
        else {
            xTotal = (xL / 8) + 1;
        }

        while (yL > 0) {
            // The comparison is strict, so a remainder equal to the band height goes to the final
            // branch: 400 rows become 100 then 300, and 550 rows become 100, 300, 150.
            if (yL > heightOffset) {
                // 헤더 넣기(그래픽명령+가로길이+높이)
                bb.put(RLE_COMMAND1);
                bb.put((byte) ((xTotal * 8) % 256));
                bb.put((byte) ((xTotal * 8) / 256));
                bb.put((byte) (heightOffset % 256));
                bb.put((byte) (heightOffset / 256));
                // totalSize marks this band's end in bitmapData, so run counting stops there and
                // never crosses into the next band.
                totalSize += (xTotal * heightOffset);
                if (BixolonPrinter.D)
                    Log.d(TAG,
                            "compress(" + bitmapData + ", " + bb.position()
                                    + ", " + (xTotal * heightOffset) + ", "
                                    + offset + ", " + totalSize + ")");
                // compress returns the band's byte count, so offset stays equal to the previous
                // band's totalSize.
                offset += compress(bitmapData, bb, (xTotal * heightOffset),
                        offset, totalSize);
                bb.put(RLE_COMMAND3);
                yL -= heightOffset;
                if (first) {
                    first = false;
                    heightOffset = 300;
                }
            } else {
                // 헤더 넣기(그래픽명령+가로길이+높이)
                bb.put(RLE_COMMAND1);
                bb.put((byte) ((xTotal * 8) % 256));
                bb.put((byte) ((xTotal * 8) / 256));
                bb.put((byte) (yL % 256));
                bb.put((byte) (yL / 256));
                totalSize += (xTotal * yL);
                offset += compress(bitmapData, bb, (xTotal * yL), offset,
                        totalSize);
                bb.put(RLE_COMMAND3);
                yL = 0;
            }
        }

        final byte[] dest = Arrays.copyOfRange(bb.array(), 0, bb.position());

        if (BixolonPrinter.D)
            Log.i(TAG, "New array lenght: "
                    + dest.length);

        return dest;
    }

    /**
     * Bytes 00 00 00 7E FF are written as 00 03 7E FF 01; after a run, i skips past it, and
     * because runs stop at totalSize the returned i equals length.
     */
    private static int compress(byte[] bitmapData, ByteBuffer bb,
                                final int length, final int start, final int totalSize) {
        int i = 0;
        int comp = 0;
        int codeCount = 0;

        for (i = 0; i < length; i++) {
            if (bitmapData[i + start] == 0) {
                comp = (byte) 0;
                codeCount = getCodeCount(bitmapData, (byte) comp, i + start,
                        totalSize);
                bb.put((byte) 0);
                bb.put((byte) codeCount);
            } else if (((int) bitmapData[i + start] & 0xFF) == 255) {
                comp = (byte) 255;
                codeCount = getCodeCount(bitmapData, (byte) comp, i + start,
                        totalSize);
                bb.put((byte) 255);
                bb.put((byte) codeCount);
            } else {
                bb.put(bitmapData[i + start]);
                continue;
            }
            i = i + (codeCount - 1);
        }
        return i;
    }

    /**
     * Counting also stops at 255 so the count fits one byte: 300 zeros become 00 FF then 00 2D.
     */
    private static int getCodeCount(byte[] bitmapData, byte comp, int start,
                                    int totalSize) {
        int i = 0;

        while ((start < totalSize) && (comp == bitmapData[start])) {
            i += 1;

            start += 1;
            if (i == 255) {
                break;
            }
        }
        return i;
    }
}
