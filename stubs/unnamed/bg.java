/*
 * Stand-in for the JSON library's writer: any value (a Map becomes an object) to JSON text,
 * through org.json.
 */
package unnamed;

import org.json.JSONObject;

public class bg {

    public static String a(Object value) {
        return String.valueOf(JSONObject.wrap(value));
    }
}
