/*
 * Callback that receives the result of an operation once it finishes.
 */
package au.com.solrotix.nowapps;

public interface CompletionHandler<T>{
	void onComplete(T result);
}
