/*
 * Numbers the control op codes 1 to 11 without gaps; get scans values() and returns null for 0,
 * for anything above 0x0B and for negative input, which ControlHeader then keeps as a null op
 * code.
 */
package com.brilerel.XboxOneController.remote.nano.enums;

public enum ControlOpCode {
    SESSION_INIT(0x01),
    SESSION_CREATE(0x02),
    SESSION_CREATE_RESPONSE(0x03),
    SESSION_DESTROY(0x04),
    VIDEO_STATISTICS(0x05),
    REALTIME_TELEMETRY(0x06),
    CHANGE_VIDEO_QUALITY(0x07),
    INITIATE_NETWORK_TEST(0x08),
    NETWORK_INFORMATION(0x09),
    NETWORK_TEST_RESPONSE(0x0A),
    CONTROLLER_EVENT(0x0B);

    private final int value;

    ControlOpCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ControlOpCode get(int value) {
        for (ControlOpCode item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
