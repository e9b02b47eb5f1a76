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
	// The cache settings are kept; responses are not cached here (HTTPClient keeps its own copies on disk).
	private Context _context;
	private boolean _useCache;
	private int _memoryCacheSize;
	private int _diskCacheSize;

	public static NetworkEngine getInstance(){
		return INSTANCE;
	}

	public void init(Context context){
		_context = context;
	}

	public void setUseCache(boolean useCache){
		_useCache = useCache;
	}

	public void setMemoryCacheSize(int size){
		_memoryCacheSize = size;
	}

	public void setDiskCacheSize(int size){
		_diskCacheSize = size;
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
