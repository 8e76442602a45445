// Part of the platform stand-in (see Platform.java): alerts, their incident maps and responses, PAR rows and the notification hub's new alerts.
package platform;

final class Alerts {
    private Alerts() {
    }

    static void register(Platform platform) {
    }
}
