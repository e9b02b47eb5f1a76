package au.com.solrotix.nowapps;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * Starts stubs/server.py once per test JVM on a free port and points the app's settings (data API,
 * Backlot, twitter4j) at it.
 */
public final class TestServer{

	public static synchronized String url(){
		String url = System.getProperty("nowapps.api.base.url");
		if(url != null){
			return url;
		}
		try{
			final Process process = new ProcessBuilder("python3", "stubs/server.py", "--port", "0").redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = reader.readLine();
			if(line == null || !line.startsWith("listening on ")){
				throw new IllegalStateException("server did not start: " + line);
			}
			url = line.substring("listening on ".length()).trim();
			// keep the pipe drained
			new Thread(() -> { try{ while(reader.readLine() != null); } catch(Exception e){} }).start();
		} catch(Exception e){
			throw new RuntimeException(e);
		}
		System.setProperty("nowapps.backlot.base.url", url);
		System.setProperty("twitter4j.restBaseURL", url + "/1.1/");
		System.setProperty("twitter4j.oauth2.tokenURL", url + "/oauth2/token");
		System.setProperty("nowapps.api.base.url", url);
		return url;
	}

	/**
	 * Runs the main looper until the condition holds (answers come back on background threads).
	 */
	public static void await(BooleanSupplier condition){
		long end = System.currentTimeMillis() + 15000;
		while(!condition.getAsBoolean()){
			if(System.currentTimeMillis() > end){
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try{
				Thread.sleep(10);
			} catch(InterruptedException e){
				throw new RuntimeException(e);
			}
		}
	}
}
