package zalmelio.quickeyboard.libraries;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One preferences file shared by the settings app and the keyboard. Lists and dictionaries are
 * kept as JSON text, so any string, separators and emoji included, comes back as it was stored.
 */
public class Preferences {
    private static final String PREFERENCES_NAME = "quickeyboard";
    private SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public int getIntValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns a new list each call, empty when nothing is stored.
     */
    public ArrayList<String> getListString(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void putListString(String key, ArrayList<String> list) {
        preferences.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    /**
     * Returns the given default when nothing is stored under the key.
     */
    public HashMap<String, String> getStringDictionary(String key, HashMap<String, String> defaultValue) {
        String json = preferences.getString(key, null);
        if (json == null) return defaultValue;
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                map.put(name, jsonObject.getString(name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
        return map;
    }

    public void setStringDictionary(String key, Map<String, String> map) {
        preferences.edit().putString(key, new JSONObject(map).toString()).apply();
    }
}
