/*
 * Stand-in for the JSON library's parser: JSON text to the value it holds (a JSONObject,
 * JSONArray, String, number, boolean or JSONObject.NULL), through org.json.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONTokener;

public class bi {

    public static Object a(String text) {
        try {
            return new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
