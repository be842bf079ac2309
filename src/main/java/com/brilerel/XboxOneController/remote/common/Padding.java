/*
 * Pads a byte array up to a multiple of a block size with the Spongy Castle PKCS7 or X.923
 * schemes: getPaddingSize decides how many bytes to add, and addPadding copies the input into a
 * larger array that the library then fills.
 */
package com.brilerel.XboxOneController.remote.common;

import org.spongycastle.crypto.paddings.BlockCipherPadding;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.X923Padding;

public class Padding {
    public enum PaddingType {
        PKCS7Padding,
        X923Padding,
    }

    public static byte[] addPadding(byte[] inByte, int blockSize, PaddingType type) {
        byte[] outByte;
        int paddingSize = getPaddingSize(inByte, blockSize);
        // Input already a multiple of blockSize comes back as the same array, not a copy, with no
        // pad bytes added.
        if (paddingSize == 0) {
            return inByte;
        }
        outByte = new byte[inByte.length + paddingSize];
        System.arraycopy(inByte, 0, outByte, 0, inByte.length);

        BlockCipherPadding padding = null;
        if (type == PaddingType.PKCS7Padding) {
            padding = new PKCS7Padding();
        } else if (type ==  PaddingType.X923Padding) {
            padding = new X923Padding();
        } else {
            System.out.println("xbx - wrong padding type...");
        }

        // The second argument is the offset where padding begins, so the library writes only the
        // last paddingSize bytes and leaves the copied input untouched.
        padding.addPadding(outByte, inByte.length);
        return outByte;
    }

    private static int getPaddingSize(byte[] a, int blockSize){
        // Example: 13 bytes with block 16 gives mod 13 and (16 - 13) % 16 = 3; 32 bytes gives mod
        // 0 and (16 - 0) % 16 = 0. A blockSize of zero throws ArithmeticException here.
        int mod = a.length % blockSize;
        return (blockSize - mod) % blockSize;
    }
}
