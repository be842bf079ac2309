/*
 * Parses a console-configuration record: four 4-byte fields at offsets 0, 4, 8 and 12, then a
 * 2-byte length at 16 and that many locale bytes from 18. offsetEnd gives the position just after
 * the record and counts one extra byte past the locale, so a 5-byte locale ends at 24.
 */
package com.brilerel.XboxOneController.remote;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.SGString;

import java.util.Arrays;

public class ConsoleConfiguration {
    public byte[] liveTVProvider;
    public byte[] majorVersion;
    public byte[] minorVersion;
    public byte[] buildNumber;
    public SGString locale;

    public int offsetEnd;

    public ConsoleConfiguration(byte[] buffer) {
        this.liveTVProvider = Arrays.copyOfRange(buffer, 0, 4);
        this.majorVersion = Arrays.copyOfRange(buffer, 4, 8);
        this.minorVersion = Arrays.copyOfRange(buffer, 8, 12);
        this.buildNumber = Arrays.copyOfRange(buffer,12,16);

        int localeLen = Convertor.byteArrayToInt(Arrays.copyOfRange(buffer, 16, 18));
        // The locale must fit in what follows offset 18, so a 30-byte buffer allows at most 12
        // locale bytes.
        if (localeLen < 0 || localeLen > buffer.length - 18) {
            throw new IllegalArgumentException("Invalid locale length: " + localeLen);
        }
        this.locale = new SGString(localeLen, Arrays.copyOfRange(buffer, 18, 18+localeLen));
        this.offsetEnd = 18 + localeLen + 1;
    }

    public int getOffsetEnd() {
        return offsetEnd;
    }

    @Override
    public String toString() {
        // Shows the four raw fields as 32-bit integers rather than as byte arrays.
        return "ConsoleConfiguration{" +
                "liveTVProvider=" + Convertor.byteArrayToInt32(liveTVProvider) +
                ", majorVersion=" + Convertor.byteArrayToInt32(majorVersion) +
                ", minorVersion=" + Convertor.byteArrayToInt32(minorVersion) +
                ", buildNumber=" + Convertor.byteArrayToInt32(buildNumber) +
                ", locale=" + locale.getValue() +
                ", offsetEnd=" + offsetEnd +
                '}';
    }
}
