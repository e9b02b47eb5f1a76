// Stands in for the droidnetworking library's NetworkEngine (com.sogeti.droidnetworking), which is not served:
// a small working replacement that runs each operation's HTTP request on a background thread.
package com.sogeti.droidnetworking;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkEngine{

	public enum HttpMethod{
		GET
	}

	private static final NetworkEngine INSTANCE = new NetworkEngine();

	private final ExecutorService _executor = Executors.newCachedThreadPool();

	public static NetworkEngine getInstance(){
		return INSTANCE;
	}

	// The context and cache settings are not needed: responses are not cached here (HTTPClient keeps
	// its own copies on disk).
	public void init(Context context){
	}

	public void setUseCache(boolean useCache){
	}

	public void setMemoryCacheSize(int size){
	}

	public void setDiskCacheSize(int size){
	}

	public NetworkOperation createOperationWithURLString(String urlString){
		return new NetworkOperation(urlString);
	}

	public void enqueueOperation(final NetworkOperation operation){
		_executor.execute(new Runnable(){

			@Override
			public void run(){
				operation.execute();
			}
		});
	}
}
