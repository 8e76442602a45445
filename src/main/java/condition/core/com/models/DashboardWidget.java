/*
 * Dashboard widget with an id, a title and a list of attribute entries, each with a getter and a
 * setter. getAttributes returns the stored list itself, so changes a caller makes to it show up
 * here.
 */
package condition.core.com.models;

import java.util.ArrayList;

public class DashboardWidget {
    String id;
    String title;
    ArrayList<WidgetAttributes> attributes;

    public ArrayList<WidgetAttributes> getAttributes() {
        return attributes;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setAttributes(ArrayList<WidgetAttributes> attributes) {
        this.attributes = attributes;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
