/*
 * Model type with no fields or methods, so it carries no data.
 */
package condition.core.com.models;

public class LocationBean {
}
