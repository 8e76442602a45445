// Part of the platform stand-in (see Platform.java): gateways, zones, assets by RFID tag and syncs.
package platform;

final class Rfid {
    private Rfid() {
    }

    static void register(Platform platform) {
    }
}
