/*
 * Represents a string record laid out as a length prefix, the value bytes and one trailing zero
 * byte; build assembles it from the parts, and the byte-array constructor parses it back. Every
 * constructor fills all fields, so the getters just return stored values.
 */
package com.brilerel.XboxOneController.remote.common;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SGString {
    private int length; // short (2 bytes)
    private byte[] lengthBytes;
    private byte[] valueByBytes;
    private String value;
    private byte[] sgstringValue;

    /**
     * len is not checked against v.length; lengthBytes comes from len, so the two must agree for
     * the built record to describe its own value.
     */
    public SGString (int len, byte[] v) {
        length = len;
        lengthBytes = Convertor.intToByteArray(len);
        valueByBytes = v;
        value = new String(v, StandardCharsets.UTF_8);
        build(); // compute sgstringValue
    }

    public SGString (byte[] v) {
        // Example: for a 9-byte array whose prefix decodes to 6, the value is bytes 2 to 7, and
        // the whole array, trailing byte included, is kept as sgstringValue with no rebuild; a
        // prefix longer than the data makes copyOfRange pad with zeros.
        lengthBytes = Arrays.copyOfRange(v,0,2);
        length = Convertor.byteArrayToInt(lengthBytes);
        valueByBytes = Arrays.copyOfRange(v,2,length+2);
        value = new String(valueByBytes, StandardCharsets.UTF_8);
        sgstringValue = v;
    }

    public SGString (String str) {
        // getBytes uses the platform default charset, and length counts bytes rather than chars,
        // so non-ASCII text can give a length above str.length().
        byte[] encoded = str.getBytes();
        value = str;
        valueByBytes = encoded;
        length = valueByBytes.length;
        lengthBytes = Convertor.intToByteArray(valueByBytes.length);
        build(); // compute sgstringValue
    }

    public void build() {
            // new byte[1] supplies the single zero byte that closes the record after the value.
            sgstringValue = Convertor.concatAll(lengthBytes, valueByBytes, new byte[1]);
    }

    public byte[] getSgstringValue() {
        return sgstringValue;
    }

    public int getLength() {
        return length;
    }

    public byte[] getLengthBytes() {
        return lengthBytes;
    }

    public String getValue() {
        return value;
    }

    public byte[] getValueByBytes() {
        return valueByBytes;
    }
}
