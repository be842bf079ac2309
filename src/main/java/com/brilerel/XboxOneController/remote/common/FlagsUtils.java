package com.brilerel.XboxOneController.remote.common;

public class FlagsUtils {
    public static boolean isFlagSet(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
