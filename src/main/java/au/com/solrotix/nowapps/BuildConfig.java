package au.com.solrotix.nowapps;

/**
 * Build switches and settings.
 */
public final class BuildConfig{
	public static final boolean APP_CENTER_ANALYTICS_ENABLED = true;
	public static final boolean APP_CENTER_CRASH_LOGGING_ENABLED = true;
	// Base address of the data API; the system property points the app at another server.
	public static final String API_BASE_URL = System.getProperty("nowapps.api.base.url", "http://api.appvendor.example");
}
