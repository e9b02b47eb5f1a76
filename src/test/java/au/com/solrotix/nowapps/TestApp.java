package au.com.solrotix.nowapps;

/**
 * Robolectric's test application (found by its name): starts the replacement server before the
 * app reads its settings.
 */
public class TestApp extends App{

	@Override
	public void onCreate(){
		TestServer.url();
		super.onCreate();
	}
}
