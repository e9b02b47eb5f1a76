/*
 * Base for models backed by a JsonObject, which subclasses read through getData. getEntityTag
 * needs data to be set, and it returns an empty string instead of null when no tag exists.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.JsonObject;

public abstract class Model {

    private JsonObject _data;
    private String _entityTag;

    Model() {
    }

    Model(JsonObject data) {
        _data = data;
    }

    JsonObject getData() {
        return _data;
    }

    synchronized void setData(JsonObject data) {
        _data = data;
    }

    public boolean hasData() {
        return _data != null;
    }

    public void clearData() {
        _data = null;
    }

    public String getEntityTag() {
        String entityTag = _data.getEntityTag();
        return (entityTag == null) ? "" : entityTag;
    }

    // MARK: - Utility methods

    String getStringCleanedWithNullCheck(String input) {

        // Trims surrounding whitespace, e.g. "  Title " gives "Title"; null, empty or
        // whitespace-only input gives null.
        if (input == null) return null;

        // trim trailing or leading whitespace
        input = input.trim();

        // return null if the input is empty
        if (input.length() == 0) {
            input = null;
        }
        return input;
    }
}
