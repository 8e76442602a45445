/*
 * Holds a key and its count as strings; the count is never parsed here, and both stay null until
 * set.
 */
package condition.core.com.models;

public class Top10AssetGroupModel {
    String key;
    String count;

    public String getCount() {
        return count;
    }

    public String getKey() {
        return key;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
