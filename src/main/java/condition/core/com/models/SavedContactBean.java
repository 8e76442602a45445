/*
 * Converts saved contacts between this bean and org.json objects using the keys "Name", "Contact"
 * and "isPrimary". Only the name, number and primary flag go into or come out of JSON. None of the
 * four conversion methods reads or writes ContactName, so after a round trip it is null.
 */
package condition.core.com.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedContactBean implements Serializable {
  private boolean isPrimary;
  private String ContactName;
  private String ContactNo;
  private String Name;

  public static ArrayList<SavedContactBean> fromJsonArray(JSONArray jsonArray) {
    ArrayList<SavedContactBean> contacts = new ArrayList<>();
    // Each element has its own try block, so a bad entry is printed and skipped while the rest are
    // still added. For example, with three elements where the second lacks "Contact", the result
    // holds two contacts.
    for (int i = 0; i < jsonArray.length(); i++) {
      try {
        SavedContactBean contact = new SavedContactBean();
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        contact.setName(jsonObject.getString("Name"));
        contact.setContactNo(jsonObject.getString("Contact"));
        contact.setPrimary(jsonObject.getBoolean("isPrimary"));
        contacts.add(contact);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return contacts;
  }

  public static SavedContactBean fromJsonObject(JSONObject jsonObject) {
    SavedContactBean contact = new SavedContactBean();
    // If a key is missing or has the wrong type, the fields set before it are kept, the rest keep
    // their defaults, and the contact is still returned. For example, a missing "isPrimary" gives
    // the name and number with isPrimary false.
    try {
      contact.setName(jsonObject.getString("Name"));
      contact.setContactNo(jsonObject.getString("Contact"));
      contact.setPrimary(jsonObject.getBoolean("isPrimary"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return contact;
  }

  public static JSONArray toJsonArray(ArrayList<SavedContactBean> contacts) {
    JSONArray jsonArray = new JSONArray();
    for (SavedContactBean contact : contacts) {
      try {
        JSONObject jsonObject = new JSONObject();
        // org.json removes a key that is put with a null value, so a contact with a null name
        // yields an object without "Name". fromJsonArray would then skip that entry when reading
        // it back.
        jsonObject.put("Name", contact.getName());
        jsonObject.put("Contact", contact.getContactNo());
        jsonObject.put("isPrimary", contact.isPrimary());
        jsonArray.put(jsonObject);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return jsonArray;
  }

  public static JSONObject toJsonObject(SavedContactBean contact) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("Name", contact.getName());
      jsonObject.put("Contact", contact.getContactNo());
      jsonObject.put("isPrimary", contact.isPrimary());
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
