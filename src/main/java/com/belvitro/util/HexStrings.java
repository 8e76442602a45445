/*
 * Static regex checks and left padding.
 */
package com.belvitro.util;

/** Character checks and padding for hex and decimal strings. */
public final class HexStrings {
    private HexStrings() {}

    public static boolean isHex(String s) {
        // The * accepts an empty string, while isDecimal's + rejects it.
        return s.matches("[0-9A-Fa-f]*");
    }

    public static boolean isDecimal(String s) {
        return s.matches("[0-9]+");
    }

    public static String padLeft(String s, int width, char pad) {
        StringBuilder sb = new StringBuilder();
        // ("af", 4, '0') gives "00af"; strings at least width long come back unchanged.
        for (int i = s.length(); i < width; i++) sb.append(pad);
        return sb.append(s).toString();
    }
}
