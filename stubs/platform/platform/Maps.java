// Part of the platform stand-in (see Platform.java): locations, floor maps, zones, assets on the maps and the track hub's movements.
package platform;

final class Maps {
    private Maps() {
    }

    static void register(Platform platform) {
    }
}
