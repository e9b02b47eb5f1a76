/*
 * Runs stubs/server.py as a child process and puts an in-process HttpServer proxy in front of it,
 * so a test can make a path answer 404 or rewrite its body by path suffix. url() starts both on
 * its first call and publishes the proxy's address in system properties. Later calls return that
 * property. fail() and edit() fill two concurrent collections that the proxy's worker threads read
 * on every request, and restore() empties both. await() pumps Robolectric's main looper, where the
 * app's answers are delivered.
 */
package au.com.solrotix.nowapps;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

/**
 * Starts stubs/server.py once per test JVM on a free port and points the app's settings (data API,
 * Backlot, twitter4j) at it, through a pass-through proxy on which a test can make a path fail.
 */
public final class TestServer{
	/**
	 * Checked before anything is forwarded, so a matching request never reaches the Python server.
	 */
	private static final Set<String> _failing = ConcurrentHashMap.newKeySet();
	/**
	 * Keyed by suffix, so a second edit for the same suffix replaces the first.
	 */
	private static final Map<String, UnaryOperator<String>> _edits = new ConcurrentHashMap<>();

	/**
	 * Until restored, requests whose path ends with the suffix get a 404, as if the server lacked it.
	 */
	public static void fail(String pathSuffix){
		_failing.add(pathSuffix);
	}

	/**
	 * Until restored, the server's answers to requests whose path ends with the suffix pass through the edit.
	 */
	public static void edit(String pathSuffix, UnaryOperator<String> edit){
		_edits.put(pathSuffix, edit);
	}

	public static void restore(){
		_failing.clear();
		_edits.clear();
	}

	/**
	 * Synchronized so only one caller can start the server. The property read here is set last, so
	 * a start that throws leaves nothing cached and the next call tries again.
	 */
	public static synchronized String url(){
		String url = System.getProperty("nowapps.api.base.url");
		if(url != null){
			return url;
		}
		try{
			// Port 0 lets the server pick a free port. Because stderr is merged into stdout, an
			// error printed instead of the startup line ends up in the exception message below.
			final Process process = new ProcessBuilder("python3", "stubs/server.py", "--port", "0").redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = reader.readLine();
			if(line == null || !line.startsWith("listening on ")){
				throw new IllegalStateException("server did not start: " + line);
			}
			// Everything after the prefix is taken as the server's base URL, and each proxied
			// request URI is appended to it.
			final String server = line.substring("listening on ".length()).trim();
			// keep the pipe drained
			new Thread(() -> { try{ while(reader.readLine() != null); } catch(Exception e){} }).start();
			// Binds to loopback on a port the OS picks. The cached pool lets several app requests
			// be served at the same time.
			HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			proxy.setExecutor(Executors.newCachedThreadPool());
			proxy.createContext("/", exchange -> {
				String path = exchange.getRequestURI().getRawPath();
				for(String suffix : _failing){
					if(path.endsWith(suffix)){
						exchange.sendResponseHeaders(404, -1);
						exchange.close();
						return;
					}
				}
				// getRequestURI keeps both path and query, so the request reaches the same
				// resource on the real server.
				HttpURLConnection connection = (HttpURLConnection) new URL(server + exchange.getRequestURI()).openConnection();
				connection.setRequestMethod(exchange.getRequestMethod());
				for(Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()){
					connection.setRequestProperty(header.getKey(), String.join(",", header.getValue()));
				}
				if(exchange.getRequestMethod().equals("POST")){
					connection.setDoOutput(true);
					connection.getOutputStream().write(exchange.getRequestBody().readAllBytes());
				}
				int status = connection.getResponseCode();
				// For error statuses, getInputStream throws, so those bodies come from the error
				// stream instead. That stream may be null, and the next line then sends an empty
				// body.
				InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
				byte[] body = in == null ? new byte[0] : in.readAllBytes();
				// Every matching edit is applied in turn, in the map's iteration order, and each
				// one sees the text the previous one produced.
				for(Map.Entry<String, UnaryOperator<String>> edit : _edits.entrySet()){
					if(path.endsWith(edit.getKey())) body = edit.getValue().apply(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				}
				for(Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()){
					// The null key holds the status line. Length and chunking headers are dropped
					// because the body may have been edited, and HttpServer writes its own framing
					// from the length passed below.
					if(header.getKey() != null && !header.getKey().equalsIgnoreCase("Content-Length") && !header.getKey().equalsIgnoreCase("Transfer-Encoding")){
						exchange.getResponseHeaders().put(header.getKey(), header.getValue());
					}
				}
				// A length of -1 tells HttpServer there is no body, so the empty write that
				// follows sends nothing.
				exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			proxy.start();
			url = "http://127.0.0.1:" + proxy.getAddress().getPort();
		} catch(Exception e){
			throw new RuntimeException(e);
		}
		// Set only after both servers are running. The Backlot and twitter4j endpoints all point
		// at the proxy, so fail() and edit() apply to them as well.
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
		// Gives up after 15 seconds. Between checks it runs the main looper's queued work and
		// sleeps 10 ms so that background threads can deliver their answers.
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
