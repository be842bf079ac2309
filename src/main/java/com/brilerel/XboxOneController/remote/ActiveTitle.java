/*
 * Parses one active-title record from fixed offsets in a byte buffer: a title id, a flag word
 * holding focus and location, product and sandbox ids, then a length-prefixed string. offsetEnd
 * marks where data after the record starts.
 */
package com.brilerel.XboxOneController.remote;

import com.brilerel.XboxOneController.remote.common.Convertor;
import com.brilerel.XboxOneController.remote.common.SGString;
import com.brilerel.XboxOneController.remote.enums.ActiveTitleLocation;

import java.util.Arrays;

public class ActiveTitle {
    public byte[] titleId;
    public boolean hasFocus;
    public ActiveTitleLocation titleLocation;
    public byte[] productId;
    public byte[] sandboxId;
    public SGString aumId;

    public int offsetEnd;

    public ActiveTitle(byte[] buffer) {
        this.titleId = Arrays.copyOfRange(buffer, 0, 4);

        int locationFlags = Convertor.byteArrayToInt(Arrays.copyOfRange(buffer, 4,6));

        //Check if MSB is set
        int flag = locationFlags & 0x8000;
        this.hasFocus = flag == 0x8000;

        // Clearing bit 15 leaves only the location code, so a flag word of 0x8003 gives focus plus
        // location 3.
        locationFlags = locationFlags & 0x7FFF;
        this.titleLocation = ActiveTitleLocation.get(locationFlags);
        this.productId = Arrays.copyOfRange(buffer,6,22);
        this.sandboxId = Arrays.copyOfRange(buffer,22,38);

        int aumIdLen = Convertor.byteArrayToInt(Arrays.copyOfRange(buffer, 38, 40));
        // The string must fit in the bytes after offset 40, so with a 50-byte buffer any length
        // above 10 is rejected.
        if (aumIdLen < 0 || aumIdLen > buffer.length - 40) {
            throw new IllegalArgumentException("Invalid aumId length: " + aumIdLen);
        }
        this.aumId = new SGString(aumIdLen, Arrays.copyOfRange(buffer, 40, 40+aumIdLen));
        // One byte past the string is also skipped, so a 10-byte string gives an offsetEnd of 51.
        this.offsetEnd = 40 + aumIdLen + 1;
    }

    public int getOffsetEnd() {
        return offsetEnd;
    }
}
