package com.soldaria.caloriecounter.util.sync;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.Adler32;

/**
 * Checksum helpers for sync dump files.
 */
public class CheckSumUtils {
    /**
     * A checksum of the data is returned as a byte array
     *
     * @param bytes data to generate checksum
     * @return {LONG(8bytes)}{int(4bytes)} , Long - adler32 checksum, int - data size
     */
    public static byte[] generateCheckSum(byte[] bytes) {
        Adler32 adlerChecksum = new Adler32();
        adlerChecksum.update(bytes);
        Long checkSum = adlerChecksum.getValue();
        int dataSize = bytes.length;

        // Twelve bytes: the Adler-32 value as a big-endian long, whose top four bytes are always
        // zero, then the data length; 100 bytes of data end with 00 00 00 64.
        ByteBuffer checkSumBuff = ByteBuffer.allocate(12);
        checkSumBuff.putLong(checkSum);
        checkSumBuff.putInt(dataSize);
        ((Buffer) checkSumBuff).rewind();
        return checkSumBuff.array();
    }

    public static boolean compareCheckSums(byte[] first, byte[] second) {
        return Arrays.equals(first, second);
    }
}
