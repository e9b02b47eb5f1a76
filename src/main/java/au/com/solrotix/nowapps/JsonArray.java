package au.com.solrotix.nowapps;

/**
 * A parsed JSON array, with the same typed getters as JsonObject by index.
 */
public class JsonArray<T> extends EntityTaggableList<T>{

	public String getString(int index){
		Object value = get(index);
		return value == null ? null : value.toString();
	}

	public int getInt(int index){
		return (Integer) get(index);
	}

	public double getDouble(int index){
		return ((Number) get(index)).doubleValue();
	}

	public JsonObject getObject(int index){
		return (JsonObject) get(index);
	}
}
