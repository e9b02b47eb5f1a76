package au.com.solrotix.nowapps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide named broadcasts. Observers are registered per owner and delivered to on the main
 * thread.
 */
public class BroadcastCenter{

	public interface OnReceiveListener{
		void onReceive(Broadcast broadcast);
	}

	private static class Observer{
		final Object owner;
		final String name;
		final OnReceiveListener listener;

		Observer(Object owner, String name, OnReceiveListener listener){
			this.owner = owner;
			this.name = name;
			this.listener = listener;
		}
	}

	private final List<Observer> _observers = new ArrayList<Observer>();

	private static class SingletonHolder{
		public static final BroadcastCenter INSTANCE = new BroadcastCenter();
	}

	public static BroadcastCenter getInstance(){
		return SingletonHolder.INSTANCE;
	}

	public synchronized void addObserver(Object owner, String name, OnReceiveListener listener){
		_observers.add(new Observer(owner, name, listener));
	}

	/**
	 * Removes every observer the owner added.
	 */
	public synchronized void removeObserver(Object owner){
		for(Iterator<Observer> it = _observers.iterator(); it.hasNext(); ){
			if(it.next().owner == owner) it.remove();
		}
	}

	public synchronized void removeAllObservers(){
		_observers.clear();
	}

	/**
	 * Delivery is posted to the main thread and reaches the observers registered for the name at
	 * that time.
	 */
	public void postBroadcast(final String name, final Object object){
		Async.doOnMainThread(new Async.Task(){
			@Override
			public void execute(){
				List<Observer> observers;
				synchronized(BroadcastCenter.this){
					observers = new ArrayList<Observer>(_observers);
				}
				for(Observer observer : observers){
					if(observer.name.equals(name)) observer.listener.onReceive(new Broadcast(object));
				}
			}
		});
	}
}
