package au.com.solrotix.nowapps;

import java.util.HashMap;

/**
 * A parsed JSON object: nested objects are JsonObjects, arrays JsonArrays, JSON null is null. The
 * getters return null (or throw, for primitives) when a key is missing.
 */
public class JsonObject extends HashMap<String, Object>{

	private String _entityTag;

	public String getEntityTag(){
		return _entityTag;
	}

	public void setEntityTag(String entityTag){
		_entityTag = entityTag;
	}

	/**
	 * A number or other value is given as its text.
	 */
	public String getString(String key){
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * Throws ClassCastException when the value is not a whole number that fits an int.
	 */
	public int getInt(String key){
		return (Integer) get(key);
	}

	public double getDouble(String key){
		return ((Number) get(key)).doubleValue();
	}

	public boolean getBoolean(String key){
		return (Boolean) get(key);
	}

	public JsonObject getObject(String key){
		return (JsonObject) get(key);
	}

	@SuppressWarnings("unchecked")
	public <T> JsonArray<T> getArray(String key){
		return (JsonArray<T>) get(key);
	}

	/**
	 * The stored array itself, not a copy.
	 */
	@SuppressWarnings("unchecked")
	public JsonArray<JsonObject> getArrayOfObjects(String key){
		return (JsonArray<JsonObject>) get(key);
	}
}
