// Part of the platform stand-in (see Platform.java): the dashboards, their widgets and the widget endpoints.
package platform;

final class Dashboards {
    private Dashboards() {
    }

    static void register(Platform platform) {
    }
}
