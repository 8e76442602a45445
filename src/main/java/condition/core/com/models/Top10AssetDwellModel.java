/*
 * Holds a name and a dwell value as two strings, with no parsing or checks; both stay null until
 * their setters run.
 */
package condition.core.com.models;

public class Top10AssetDwellModel {
        String  name;
        String dwell;

        public String getDwell() {
                return dwell;
        }

        public String getName() {
                return name;
        }

        public void setDwell(String dwell) {
                this.dwell = dwell;
        }

        public void setName(String name) {
                this.name = name;
        }
}
