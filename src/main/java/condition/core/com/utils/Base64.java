package condition.core.com.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64 {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * Decodes standard-alphabet Base64. White space is skipped and "=" ends the data. Without
     * padding, a trailing group of fewer than four characters is dropped (the login code feeds a
     * JWT with its separators removed). Any other character throws IOException.
     */
    public static byte[] decode(String s) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0;
        int count = 0;
        boolean padded = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c)) {
                continue;
            }
            if (c == '=') {
                padded = true;
                break;
            }
            int value = ALPHABET.indexOf(c);
            if (value < 0) {
                throw new IOException("Bad Base64 character '" + c + "' at " + i);
            }
            bits = (bits << 6) | value;
            if (++count == 4) {
                out.write(bits >> 16);
                out.write(bits >> 8);
                out.write(bits);
                bits = 0;
                count = 0;
            }
        }
        if (padded && count == 2) {
            out.write(bits >> 4);
        } else if (padded && count == 3) {
            out.write(bits >> 10);
            out.write(bits >> 2);
        }
        return out.toByteArray();
    }
}
