package au.com.solrotix.nowapps;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on a background thread pool or on the main thread.
 */
public class Async{

	public interface Task{
		void execute();
	}

	private static final ExecutorService _executor = Executors.newCachedThreadPool();

	public static void doOnBackgroundThread(final Task task){
		_executor.execute(task::execute);
	}

	/**
	 * Always posts to the main looper, even from the main thread, so the task runs later.
	 */
	public static void doOnMainThread(final Task task){
		new Handler(Looper.getMainLooper()).post(task::execute);
	}
}
