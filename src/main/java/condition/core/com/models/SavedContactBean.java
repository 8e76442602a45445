package condition.core.com.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact entry mapped to the JSON keys "Name", "Contact" and "isPrimary". ContactName has no key,
 * so a round trip through these helpers drops it.
 */
public class SavedContactBean implements Serializable {
  private boolean isPrimary;
  private String ContactName;
  private String ContactNo;
  private String Name;

  public static ArrayList<SavedContactBean> fromJsonArray(JSONArray jsonArray) {
    ArrayList<SavedContactBean> propertyvalues = new ArrayList<>();
    // Each element is parsed in its own try. An element with a missing or mistyped key is skipped,
    // so the result can be shorter than the input. A null array throws.
    for (int i = 0; i < jsonArray.length(); i++) {
      try {
        SavedContactBean property = new SavedContactBean();
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        property.setName(jsonObject.getString("Name"));
        property.setContactNo(jsonObject.getString("Contact"));
        property.setPrimary(jsonObject.getBoolean("isPrimary"));
        propertyvalues.add(property);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return propertyvalues;
  }

  public static SavedContactBean fromJsonObject(JSONObject jsonObject) {
    SavedContactBean propertyvalue = new SavedContactBean();
    // If a key fails, the fields already set keep their values and a half-filled bean is returned
    // rather than null.
    try {
      propertyvalue.setName(jsonObject.getString("Name"));
      propertyvalue.setContactNo(jsonObject.getString("Contact"));
      propertyvalue.setPrimary(jsonObject.getBoolean("isPrimary"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return propertyvalue;
  }

  public static JSONArray toJsonArray(ArrayList<SavedContactBean> propertyvalues) {
    JSONArray propertyValues = new JSONArray();
    // An element whose put fails is left out of the output array.
    for (SavedContactBean propertyValue : propertyvalues) {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Name", propertyValue.getName());
        jsonObject.put("Contact", propertyValue.getContactNo());
        jsonObject.put("isPrimary", propertyValue.isPrimary());
        propertyValues.put(jsonObject);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return propertyValues;
  }

  public static JSONObject toJsonObject(SavedContactBean propertyValue) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("Name", propertyValue.getName());
      jsonObject.put("Contact", propertyValue.getContactNo());
      jsonObject.put("isPrimary", propertyValue.isPrimary());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  public String getContactName() {
    return ContactName;
  }

  public String getContactNo() {
    return ContactNo;
  }

  public String getName() {
    return Name;
  }

  public boolean isPrimary() {
    return isPrimary;
  }

  public void setContactName(String contactName) {
    ContactName = contactName;
  }

  public void setContactNo(String contactNo) {
    ContactNo = contactNo;
  }

  public void setName(String name) {
    Name = name;
  }

  public void setPrimary(boolean primary) {
    isPrimary = primary;
  }
}
