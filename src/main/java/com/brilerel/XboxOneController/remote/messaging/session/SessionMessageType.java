/*
 * Lists the session message types with their numeric wire codes and maps a code back to its
 * constant through a table built once when the enum loads.
 */
package com.brilerel.XboxOneController.remote.messaging.session;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum  SessionMessageType {
        ACK(1),
        GROUP(2),
        LOCAL_JOIN(3),
        STOP_ACTIVITY(5),
        AUXILIARY_STREAM(25),
        ACTIVE_SURFACE_CHANGE(26),
        NAVIGATE(27),
        JSON(28),
        TUNNEL(29),
        CONSOLE_STATUS(30),
        TITLE_TEXT_CONFIGURATION(31),
        TITLE_TEXT_INPUT(32),
        TITLE_TEXT_SELECTION(33),
        MIRRORING_REQUEST(34),
        TITLE_LAUNCH(35),
        START_CHANNEL_REQUEST(38),
        START_CHANNEL_RESPONSE(39),
        STOP_CHANNEL(40),
        SYSTEM(41),
        DISCONNECT(42),
        PAIRED_IDENTITY_STATE_CHANGED(54),
        GAMEPAD(3850) ;

        private final int value;
        /**
         * Filled by the static block below with one entry per constant; no two codes are equal, so
         * no entry is overwritten.
         */
        private static final Map<Integer,SessionMessageType> lookup = new HashMap<>();

        SessionMessageType(int value) {
                this.value = value;
        }

        public int getValue() {
                return value;
        }

        static {
                for (SessionMessageType s : EnumSet.allOf(SessionMessageType.class))
                        lookup.put(s.getValue(), s);
        }

        /**
         * Returns null for a code that matches no constant, for example 4.
         */
        public static SessionMessageType get(int value) {
                return lookup.get(value);
        }
}
