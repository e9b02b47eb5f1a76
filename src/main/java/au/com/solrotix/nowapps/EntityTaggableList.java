package au.com.solrotix.nowapps;

import java.util.ArrayList;

/**
 * A list that carries the entity tag of the response it was built from.
 */
public class EntityTaggableList<T> extends ArrayList<T>{

	private String _entityTag;

	public String getEntityTag(){
		return _entityTag;
	}

	public void setEntityTag(String entityTag){
		_entityTag = entityTag;
	}
}
