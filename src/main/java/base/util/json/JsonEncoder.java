package base.util.json;

import java.util.Map;

import org.json.JSONObject;

/**
 * Writes a map, with nested maps, lists and plain values, as JSON text.
 */
public class JsonEncoder {
    public String encode(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
