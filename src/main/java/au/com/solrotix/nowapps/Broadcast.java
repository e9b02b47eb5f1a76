package au.com.solrotix.nowapps;

/**
 * One delivery of a BroadcastCenter post. The object is the one posted, passed by reference.
 */
public class Broadcast{

	private final Object _object;

	Broadcast(Object object){
		_object = object;
	}

	public Object getObject(){
		return _object;
	}
}
