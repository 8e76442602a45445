package com.belvitro.rfid;

import android.text.TextUtils;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvitro.util.HexStrings;

import java.util.Locale;

/** Electronic Product Code */
public final class EPC {
  /**
   * A 96-bit EPC is 12 bytes, 24 hex characters or 6 words of 16 bits.
   */
  public static final int BITS_PER_EPC_WORD = 16;
  public static final int BITS_PER_HEX_CHAR = 4;
  public static final int EPC_BYTE_LENGTH = 12;
  public static final int FIELD_BIT_OFFSET = 32;
  /**
   * Evaluates to 2, because a 32-bit offset spans two 16-bit words.
   */
  public static final int FIELD_WORD_OFFSET = FIELD_BIT_OFFSET / BITS_PER_EPC_WORD;
  public static final int HEX_CHARS_PER_BYTE = 2;
  public static final int HEX_CHARS_PER_EPC_WORD = 4;
  /**
   * Sentinel for a missing reading. Any real RSSI compares greater, and toString tests for it by
   * exact equality.
   */
  public static final float NO_RSSI = -Float.MAX_VALUE;

  /** RFID password. */
  public static class Password {
    @NonNull private final byte[] bytes;

    /**
     * @param hexString a password string of hex chars
     */
    public Password(@NonNull String hexString) {
      // Throws IllegalArgumentException for an odd length or a non-hex character.
      bytes = hexStringToByteArray(hexString);
    }

    /**
     * @param bytes a password byte array
     */
    public Password(@NonNull byte[] bytes) {
      // The array is kept as given, not copied, so getBytes returns this same reference.
      this.bytes = bytes;
    }

    @NonNull
    public byte[] getBytes() {
      return bytes;
    }

    @NonNull
    public String getString() {
      return byteArrayToHexString(bytes);
    }

    /** Returns true if the password is 4 bytes long. */
    public boolean isValid() {
      // Only the length is checked, so any four byte values pass.
      return bytes.length == 4;
    }
  }

  /**
   * Twice EPC_BYTE_LENGTH: the prefix "99" plus 22 decimal digits.
   */
  private static final int LOCATION_KEY_HEX_LENGTH = 24;

  @NonNull public final byte[] data;
  @NonNull public final String hexString;
  public final float proximity;
  public final float rssi;

  /**
   * Creates a new EPC instance.
   *
   * @param data EPC byte data
   */
  public EPC(@NonNull byte[] data) {
    this(data, NO_RSSI, 0);
  }

  /**
   * Creates a new EPC instance.
   *
   * @param data EPC byte data
   * @param rssi Raw RSSI reading; {@link #NO_RSSI} if unknown
   * @param inRangeProximity Relative proximity reading [0, 1]. The closer to 1 the stronger the RSSI
   */
  public EPC(@NonNull byte[] data, float rssi, @FloatRange(from = 0, to = 1) float inRangeProximity) {
    this.data = data;
    this.hexString = byteArrayToHexString(data);
    this.rssi = rssi;
    this.proximity = inRangeProximity;
  }

  /**
   * Creates a new EPC instance
   *
   * @param hexString EPC data as hex string
   */
  public EPC(@NonNull String hexString) {
    this(hexString, NO_RSSI, 0);
  }

  /**
   * Creates a new EPC instance
   *
   * @param hexString EPC data as hex string
   * @param rssi Raw RSSI reading; {@link #NO_RSSI} if unknown
   * @param inRangeProximity Relative proximity reading [0, 1]. The closer to 1 the stronger the
   *     RSSI
   */
  public EPC(@NonNull String hexString, float rssi, @FloatRange(from = 0, to = 1) float inRangeProximity) {
    // Only the stored text is upper-cased. Parsing accepts either case, so data is the same either
    // way.
    this.hexString = hexString.toUpperCase();
    this.data = hexStringToByteArray(hexString);
    this.rssi = rssi;
    this.proximity = inRangeProximity;
  }

  /**
   * A NaN input fails both comparisons and is returned unchanged.
   */
  private static float clamp(float n, float min, float max) {
    if (n < min) return min;
    else if (n > max) return max;
    return n;
  }

  private static float normalize(float n, float min, float max) {
    n = clamp(n, min, max);
    // Requires max to be greater than min.
    return (n - min) / (max - min);
  }

  /**
   * Converts byte array to hex string.
   *
   * @param data byte array data
   * @return upper-case hex string
   */
  @NonNull
  public static String byteArrayToHexString(@NonNull byte[] data) {
    StringBuilder sb = new StringBuilder();
    // %02X prints a byte's unsigned value, so byte -91 becomes "A5".
    for (int i = 0; i < data.length; ++i) sb.append(String.format("%02X", data[i]));
    return sb.toString().toUpperCase();
  }

  /**
   * Converts to byte array.
   *
   * @param hexString hex string with an even number of hex characters
   * @return byte array
   */
  @NonNull
  public static byte[] hexStringToByteArray(@NonNull String hexString) {
    final int hexStringLength = hexString.length();
    if (hexStringLength % HEX_CHARS_PER_BYTE != 0 || !HexStrings.isHex(hexString))
      throw new IllegalArgumentException(
          "Hex string must have an even number of hexadecimal characters)");
    // Converting Hex String to ByteArray
    byte data[] = new byte[hexStringLength / HEX_CHARS_PER_BYTE];
    // Each pair is high nibble then low nibble: "A5" is 10 << 4 plus 5 = 165, stored as byte -91.
    for (int i = 0; i < hexStringLength; i += HEX_CHARS_PER_BYTE)
      data[i / HEX_CHARS_PER_BYTE] =
          (byte)
              ((Character.digit(hexString.charAt(i), 16) << BITS_PER_HEX_CHAR)
                  + Character.digit(hexString.charAt(i + 1), 16));
    return data;
  }

  /**
   * Converts a raw RSSI reading to a logarithmically scaled value in [0, 1]. The reading is clamped
   * to [min, max] and normalized before scaling.
   *
   * @param rssi raw RSSI reading (dBm)
   * @param min minimum RSSI (dBm)
   * @param max maximum RSSI (dBm)
   * @return scaled RSSI value
   */
  public static float linearizeRssi(float rssi, float min, float max) {
    // 9n + 1 maps [0, 1] onto [1, 10], so log10 yields [0, 1]. Example: -70 between -90 and -50
    // gives n = 0.5, and log10(5.5) is about 0.74.
    return (float) Math.log10(9 * normalize(rssi, min, max) + 1);
  }

  /**
   * Creates a location key. The decimal key is left-padded with zeros to 22 digits and prefixed
   * with {@code 99}.
   *
   * @param transferKey a decimal key of at most 22 digits
   * @return EPC prefixed with {@code 99}
   */
  @NonNull
  public static EPC makeLocationKey(@NonNull String transferKey) {
    if (!HexStrings.isDecimal(transferKey) || transferKey.length() > 22) {
      throw new IllegalArgumentException("Invalid transfer key: " + transferKey);
    }
    // Example: "123" becomes "99", then 19 zeros, then "123", which is 24 digits that
    // isLocationKey accepts.
    return new EPC(String.format("99%s", HexStrings.padLeft(transferKey, 22, '0').toUpperCase()));
  }

  /** Returns the data bit length */
  public int getBitLength() {
    // Counts hex characters, so a 24-character EPC gives 96 bits.
    return hexString.length() * BITS_PER_HEX_CHAR;
  }

  /** @return the location key or null if not valid */
  @Nullable
  public String getLocationKey() {
    if (!isLocationKey()) {
      return null;
    }
    // strip off prefix 99 and leading zeros, keeping at least one digit
    String value = hexString.replaceFirst("^99", "").replaceFirst("^0+(?!$)", "");
    return TextUtils.isEmpty(value) ? null : value;
  }

  /** Return the word length */
  public int getWordLength() {
    // Integer division drops a trailing partial word.
    return hexString.length() / HEX_CHARS_PER_EPC_WORD;
  }

  /**
   * Returns true if this instance represents a valid @see {@link #makeLocationKey(String)} based on
   * content and format.
   */
  public boolean isLocationKey() {
    // Any 24 decimal digits starting with 99 qualify, whether or not makeLocationKey built them.
    if (hexString.length() != LOCATION_KEY_HEX_LENGTH) return false;
    if (!hexString.substring(0, 2).equals("99")) return false;
    // all characters must be decimal digits
    if (!hexString.matches("[0-9]+")) return false;
    return true;
  }

  /** Equal when the codes are equal; the RSSI and proximity of a reading are not compared. */
  @Override
  public boolean equals(Object o) {
    return o instanceof EPC && hexString.equals(((EPC) o).hexString);
  }

  @Override
  public int hashCode() {
    return hexString.hashCode();
  }

  /** Returns a string that depicts the epc's information. */
  @Override
  public String toString() {
    // Only instances built with a reading print RSSI and proximity.
    if (rssi != NO_RSSI) {
      return String.format(Locale.getDefault(), "EPC [%s] @ %.2f (%.2f)", hexString, rssi, proximity);
    }
    return String.format("EPC: [%s]", hexString);
  }
}
