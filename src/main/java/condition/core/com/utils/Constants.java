package condition.core.com.utils;

import java.util.UUID;

/**
 * GATT identifiers of the V.ALRT button. The battery service, its level characteristic, the
 * client configuration descriptor and the notification values are Bluetooth SIG standards. The
 * vendor service, its characteristics and command values are fixed values of this app, which the
 * stand-in button shares.
 */
public class Constants {

    public static final UUID SERVICE_VSN_SIMPLE_SERVICE = UUID.fromString("6e0d0001-4c2b-4a8e-9d4f-5a1c0b7e3f10");
    public static final UUID CHAR_APP_VERIFICATION = UUID.fromString("6e0d0002-4c2b-4a8e-9d4f-5a1c0b7e3f10");
    public static final UUID CHAR_DETECTION_CONFIG = UUID.fromString("6e0d0003-4c2b-4a8e-9d4f-5a1c0b7e3f10");
    public static final UUID CHAR_DETECTION_NOTIFY = UUID.fromString("6e0d0004-4c2b-4a8e-9d4f-5a1c0b7e3f10");
    public static final UUID CHAR_STEALTH_CONFIG = UUID.fromString("6e0d0005-4c2b-4a8e-9d4f-5a1c0b7e3f10");

    public static final UUID SERVICE_BATTERY_LEVEL = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final byte[] NEW_APP_VERIFICATION_VALUE = {0x01};
    public static final byte[] ENABLE_BUTTON_DETECTION_VALUE = {0x01};
    public static final byte[] ENABLE_BUTTON_N_FALL_DETECTION_VALUE = {0x03};
    public static final byte[] ENABLE_KEY_STEALTH_VALUE = {0x01};

    public static final byte[] ENABLE_NOTIFICATION_VALUE = {0x01, 0x00};
    public static final byte[] DISABLE_NOTIFICATION_VALUE = {0x00, 0x00};
}
