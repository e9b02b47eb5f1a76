/*
 * Copies one video's name, preview image URL, embed code, external ID and label names out of JSON
 * at construction. Label names are joined into a comma-separated string, which tag matching splits
 * apart again.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;

import java.io.Serializable;

public class Video implements Serializable {

    private String _embedCode;
    private String _externalID;
    private String _title;
    private String _imageURL;
    private String _tagsRaw;

    public Video(JsonObject data) {
        _title = data.getString("name");
        _imageURL = data.getString("preview_image_url");
        _embedCode = data.getString("embed_code");
        _externalID = data.getString("external_id");
        // Label names are joined with commas, so labels named "a" and "b" give "a,b".
        _tagsRaw = joinLabelNames(data.getArrayOfObjects("labels"));

    }

    public String getTitle() {
        return _title;
    }

    public String getImageURL() {
        return _imageURL;
    }

    public String getEmbedCode() {
        return _embedCode;
    }

    public String getExternalID() {
        return _externalID;
    }

    public String getTagsRaw() {
        return _tagsRaw;
    }

    public String[] getTagsArray() {
        // With no labels, the raw string is empty and the split gives one empty tag. A label that
        // contains a comma splits into two tags.
        return getTagsRaw().split(",");
    }

    /**
     * Compares trimmed and ignoring case, so the tag " Goals " matches the label "goals".
     */
    public boolean matchesTag(String tag) {
        boolean matchFound = false;
        String[] tags = getTagsArray();

        for(String label:tags){
            if(label.trim().equalsIgnoreCase(tag.trim())){
                matchFound = true;
                break;
            }
        }

        return matchFound;
    }

    private String joinLabelNames(JsonArray<JsonObject> labels) {
        String tagsRaw = "";
        for (JsonObject label : labels) {
            if (tagsRaw == "") {
                tagsRaw = label.getString("name");

            } else {
                tagsRaw += "," + label.getString("name");

            }
        }
        return tagsRaw;
    }
}
