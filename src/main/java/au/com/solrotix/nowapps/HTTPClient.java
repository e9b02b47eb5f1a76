/*
 * Fetches the app's sports data, news, videos and a Twitter list, and hands each result to a
 * ResultHandler callback. Most API calls build a URL from API_BASE_URL plus an optional
 * "/v1/<competition code>" segment and enqueue a NetworkOperation on the shared NetworkEngine.
 * Their JsonCachingNetworkOperationListener writes successful GET bodies under the app files
 * directory and replays them when a request fails. JSON bodies are parsed on a background thread
 * through Async, stamped with an MD5 entity tag, then passed to the handler on the main thread.
 * Errors go to the handler with a RuntimeException built from the status code and body.
 */
package au.com.solrotix.nowapps;

import au.com.solrotix.nowapps.Async.Task;
import au.com.solrotix.nowapps.models.Competition;
import au.com.solrotix.nowapps.models.Config;
import au.com.solrotix.nowapps.models.Properties;

import com.ooyala.android.OoyalaAPIClient;
import com.ooyala.android.PlayerDomain;
import com.sogeti.droidnetworking.NetworkEngine;
import com.sogeti.droidnetworking.NetworkOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONObject;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.OAuth2Token;
import twitter4j.conf.ConfigurationBuilder;

public class HTTPClient{

	/**
	 * Besides prefixing URLs, this prefix is stripped from a request URL to form its cache file
	 * name, so API responses are stored under their path alone.
	 */
	private static final String API_BASE_URL = BuildConfig.API_BASE_URL;
	private static String getAPIBasePath(){
		// Reads the current competition on every call, so a URL follows the competition selected
		// when the request is built; with no competition the segment is the literal text "null",
		// giving "/v1/null".
		return String.format("/v1/%s", SettingsManager.getInstance().getCurrentCompetition() != null ? SettingsManager.getInstance().getCurrentCompetition().getAPICode() : "null");
	}

	private static final boolean DISABLE_OFFLINE_CACHING = false;

	//region public=============================================================

	public static HTTPClient getInstance(){
		// The holder class is initialised on first use, so the constructor, and with it the
		// NetworkEngine setup, runs once, on the first getInstance call.
		return SingletonHolder.INSTANCE;
	}

	/**
	 * On success data is set and e is null; on failure data is null and e carries the cause. The
	 * Twitter and video calls pass null for request and response because they do not go through a
	 * NetworkOperation.
	 */
	public interface ResultHandler<Data>{
		public void onResult(Request request, Response response, Data data, Exception e);
	}

	/**
	 * Snapshot of the URL and headers of the operation that produced a result, built when the
	 * callback fires.
	 */
	public class Request{
		public final String url;
		public final Map<String, String> headers;

		private Request(NetworkOperation operation){
			this.url = operation.getUrlString();
			this.headers = new HashMap<String, String>();
			// Headers are flattened into a map, so when a name repeats only the last value is
			// kept.
			for(Header header : operation.getRequest().getAllHeaders()){
				this.headers.put(header.getName(), header.getValue());
			}
		}
	}

	public class Response{
		public final String url;
		public final int statusCode;
		public final Map<String, String> headers;

		private Response(NetworkOperation operation){
			this.url = operation.getUrlString();
			this.statusCode = operation.getHttpStatusCode();
			this.headers = new HashMap<String, String>();
			// A failed operation can have no response object at all; the guard leaves headers
			// empty in that case while statusCode is still read from the operation.
			if(operation.getResponse() != null){
				for(Header header : operation.getResponse().getAllHeaders()){
					this.headers.put(header.getName(), header.getValue());
				}
			}
		}
	}

	public void getCompetitionsConfig(final ResultHandler<JsonObject> resultHandler){
		// getAPIURL is called with disableVersion true because the path already carries "/v1/", so
		// the competition segment is not added and the result is API_BASE_URL + "/v1/app-config/"
		// + the brand's sport config URL.
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format("/v1/app-config/%s", App.brand.getSportConfigUrl()), true));
		operation.setListener(new JsonCachingNetworkOperationListener(){

			@Override
			public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData){
				// Parsing and hashing run off the listener's thread, and only the finished object
				// goes back to the main thread, so handlers can touch UI state directly.
				Async.doOnBackgroundThread(new Task(){

					@Override
					public void execute(){
						final JsonObject json = Utils.jsonToMap(responseData);
						// The tag is set before the handler sees the object, so it is already
						// present in the callback; a body replayed from the disk cache gets the
						// same tag as the original, because the bytes match.
						bindEntityTagFromResponse(responseData, json);
						Async.doOnMainThread(new Task(){

							@Override
							public void execute(){
								// Request and Response are built from the operation here, at
								// delivery time; for a cached replay the status code is that of
								// the failed request, while data is set and e is null.
								if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), json, null);
							}
						});
					}
				});
			}

			@Override
			public void onOperationError(NetworkOperation operation){
				// Reached only when the cache listener found no usable stored copy, and called
				// directly on the listener's thread without switching to the main thread.
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		// The listener is set before enqueueing so the callbacks are in place before the operation
		// can finish.
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void getConfig(Competition competition, final ResultHandler<JsonObject> resultHandler){
		// Uses the given competition's code rather than the current one, with disableVersion so
		// getAPIBasePath is not applied; example: code "abc" gives API_BASE_URL + "/v1/abc.json".
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format("/v1/%s.json", competition.getAPICode()), true));
		operation.setListener(new JsonCachingNetworkOperationListener(){

			@Override
			public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData){
				Async.doOnBackgroundThread(new Task(){

					@Override
					public void execute(){
						final JsonObject json = Utils.jsonToMap(responseData);
						bindEntityTagFromResponse(responseData, json);
						Async.doOnMainThread(new Task(){

							@Override
							public void execute(){
								if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), json, null);
							}
						});
					}
				});
			}

			@Override
			public void onOperationError(NetworkOperation operation){
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void getProperties(final ResultHandler<JsonObject> resultHandler){
		// Goes under the current competition, so the URL is API_BASE_URL + "/v1/<current
		// code>/properties.json".
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL("/properties.json"));
		operation.setListener(new JsonCachingNetworkOperationListener(){

			@Override
			public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData){
				Async.doOnBackgroundThread(new Task(){

					@Override
					public void execute(){
						final JsonObject json = Utils.jsonToMap(responseData);
						bindEntityTagFromResponse(responseData, json);
						Async.doOnMainThread(new Task(){

							@Override
							public void execute(){
								if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), json, null);
							}
						});
					}
				});
			}

			@Override
			public void onOperationError(NetworkOperation operation){
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void getTeamsForCompetition(Competition competition, int year, final ResultHandler<JsonArray> resultHandler){
		// Builds the URL directly from the given competition and year instead of through
		// getAPIURL, so it is independent of the current competition and the configured season;
		// example: code "abc", year 2000 gives ".../v1/abc/2000/team.json".
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(String.format(Locale.US, "%s/v1/%s/%d/team.json", API_BASE_URL, competition.getAPICode(), year));
		operation.setListener(new JsonCachingNetworkOperationListener(){

			@Override
			public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData){
				Async.doOnBackgroundThread(new Task(){

					@Override
					public void execute(){
						// This endpoint is parsed as an array, where the config calls above parse
						// a map.
						final JsonArray json = Utils.jsonToArray(responseData);
						bindEntityTagFromResponse(responseData, json);
						Async.doOnMainThread(new Task(){

							@Override
							public void execute(){
								if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), json, null);
							}
						});
					}
				});
			}

			@Override
			public void onOperationError(NetworkOperation operation){
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void getTeams(final ResultHandler<JsonArray> resultHandler){
		// The season comes from Config at call time; Locale.US keeps %d in ASCII digits whatever
		// the device locale.
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format(Locale.US, "/%d/team.json", Config.getInstance().getSeason())));
		operation.setListener(new JsonCachingNetworkOperationListener(){

			@Override
			public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData){
				Async.doOnBackgroundThread(new Task(){

					@Override
					public void execute(){
						final JsonArray json = Utils.jsonToArray(responseData);
						bindEntityTagFromResponse(responseData, json);
						Async.doOnMainThread(new Task(){

							@Override
							public void execute(){
								if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), json, null);
							}
						});
					}
				});
			}

			@Override
			public void onOperationError(NetworkOperation operation){
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void getFixture(final ResultHandler<JsonArray> resultHandler){
		// Same season-scoped pattern as getTeams, for "/<season>/match.json".
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format(Locale.US, "/%d/match.json", Config.getInstance().getSeason())));
		operation.setListener(new JsonCachingNetworkOperationListener(){

			@Override
			public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData){
				Async.doOnBackgroundThread(new Task(){

					@Override
					public void execute(){
						final JsonArray json = Utils.jsonToArray(responseData);
						bindEntityTagFromResponse(responseData, json);
						Async.doOnMainThread(new Task(){

							@Override
							public void execute(){
								if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), json, null);
							}
						});
					}
				});
			}

			@Override
			public void onOperationError(NetworkOperation operation){
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void getMatchStatsForRound(final int round, final ResultHandler<JsonArray<JsonObject>> resultHandler){
		// Example: season S and round 5 give API_BASE_URL + "/v1/<code>/S/match/round-5.json".
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format(Locale.US, "/%d/match/round-%d.json", Config.getInstance().getSeason(), round)));
		operation.setListener(new JsonCachingNetworkOperationListener(){

			@Override
			public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData){
				Async.doOnBackgroundThread(new Task(){

					@Override
					public void execute(){
						final JsonArray json = Utils.jsonToArray(responseData);
						bindEntityTagFromResponse(responseData, json);
						Async.doOnMainThread(new Task(){

							@Override
							public void execute(){
								if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), json, null);
							}
						});
					}
				});
			}

			@Override
			public void onOperationError(NetworkOperation operation){
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void getMatchStatsForMatch(final int matchId, final ResultHandler resultHandler){
		// Same array parsing as the round call, for a single match, e.g. match 42 gives
		// ".../match/match-42.json".
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format(Locale.US, "/%d/match/match-%d.json", Config.getInstance().getSeason(), matchId)));
		operation.setListener(new JsonCachingNetworkOperationListener(){

			@Override
			public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData){
				Async.doOnBackgroundThread(new Task(){

					@Override
					public void execute(){
						final JsonArray json = Utils.jsonToArray(responseData);
						bindEntityTagFromResponse(responseData, json);
						Async.doOnMainThread(new Task(){

							@Override
							public void execute(){
								if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), json, null);
							}
						});
					}
				});
			}

			@Override
			public void onOperationError(NetworkOperation operation){
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void getPlayersForMatch(final int matchId, final ResultHandler<JsonObject> resultHandler){
		// Match line-ups come back as a map, from "/<season>/team/list/match-<id>.json".
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format(Locale.US, "/%d/team/list/match-%d.json", Config.getInstance().getSeason(), matchId)));
		operation.setListener(new JsonCachingNetworkOperationListener(){

			@Override
			public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData){
				Async.doOnBackgroundThread(new Task(){

					@Override
					public void execute(){
						final JsonObject json = Utils.jsonToMap(responseData);
						bindEntityTagFromResponse(responseData, json);
						Async.doOnMainThread(new Task(){

							@Override
							public void execute(){
								if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), json, null);
							}
						});
					}
				});
			}

			@Override
			public void onOperationError(NetworkOperation operation){
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void getPlayerStatsForMatch(final int matchId, final ResultHandler<JsonObject> resultHandler){
		// Player stats for one match, parsed as a map.
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format(Locale.US, "/%d/stats/player/match-%d.json", Config.getInstance().getSeason(), matchId)));
		operation.setListener(new JsonCachingNetworkOperationListener(){

			@Override
			public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData){
				Async.doOnBackgroundThread(new Task(){

					@Override
					public void execute(){
						final JsonObject json = Utils.jsonToMap(responseData);
						bindEntityTagFromResponse(responseData, json);
						Async.doOnMainThread(new Task(){

							@Override
							public void execute(){
								if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), json, null);
							}
						});
					}
				});
			}

			@Override
			public void onOperationError(NetworkOperation operation){
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void getTeamStatsForMatch(final int matchId, final ResultHandler<JsonObject> resultHandler){
		// Team stats for one match, parsed as a map.
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format(Locale.US, "/%d/stats/team/match-%d.json", Config.getInstance().getSeason(), matchId)));
		operation.setListener(new JsonCachingNetworkOperationListener(){

			@Override
			public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData){
				Async.doOnBackgroundThread(new Task(){

					@Override
					public void execute(){
						final JsonObject json = Utils.jsonToMap(responseData);
						bindEntityTagFromResponse(responseData, json);
						Async.doOnMainThread(new Task(){

							@Override
							public void execute(){
								if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), json, null);
							}
						});
					}
				});
			}

			@Override
			public void onOperationError(NetworkOperation operation){
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void getPlayerInjuriesForRound(final int round, final ResultHandler<JsonObject> resultHandler){
		// Injury lists are keyed by round rather than by match.
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format(Locale.US, "/%d/team/injury/round-%d.json", Config.getInstance().getSeason(), round)));
		operation.setListener(new JsonCachingNetworkOperationListener(){

			@Override
			public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData){
				Async.doOnBackgroundThread(new Task(){

					@Override
					public void execute(){
						final JsonObject json = Utils.jsonToMap(responseData);
						bindEntityTagFromResponse(responseData, json);
						Async.doOnMainThread(new Task(){

							@Override
							public void execute(){
								if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), json, null);
							}
						});
					}
				});
			}

			@Override
			public void onOperationError(NetworkOperation operation){
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void getLadderForSeason(final int year, final ResultHandler<JsonObject> resultHandler){
		// Takes the year as a parameter instead of reading the configured season, so past ladders
		// can be requested.
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format(Locale.US, "/%d/ladder.json", year)));
		operation.setListener(new JsonCachingNetworkOperationListener(){

			@Override
			public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData){
				Async.doOnBackgroundThread(new Task(){

					@Override
					public void execute(){
						final JsonObject json = Utils.jsonToMap(responseData);
						bindEntityTagFromResponse(responseData, json);
						Async.doOnMainThread(new Task(){

							@Override
							public void execute(){
								if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), json, null);
							}
						});
					}
				});
			}

			@Override
			public void onOperationError(NetworkOperation operation){
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void getTwitterFeed(final ResultHandler<List<Status>> resultHandler){
		// All Twitter work, including the token request, happens on a background thread because
		// twitter4j calls block on the network.
		Async.doOnBackgroundThread(new Task(){
			@Override
			public void execute(){
				List<Status> statuses = null;
				Exception error = null;
				try{
					ConfigurationBuilder builder = new ConfigurationBuilder();
					builder.setUseSSL(true).setApplicationOnlyAuthEnabled(true);
					// The first instance exists only to exchange the consumer key and secret for
					// an application-only OAuth2 bearer token.
					Twitter twitterStep1 = new TwitterFactory(builder.build()).getInstance();
					twitterStep1.setOAuthConsumer(App.brand.getTwitterConsumerKey(), App.brand.getTwitterConsumerSecret());
					OAuth2Token token = twitterStep1.getOAuth2Token();
					ConfigurationBuilder cb = new ConfigurationBuilder();
					// The second configuration carries the token obtained above, so the fetch
					// below is authorised as the application.
					cb.setUseSSL(true).setApplicationOnlyAuthEnabled(true)
							.setOAuthConsumerKey(App.brand.getTwitterConsumerKey())
							.setOAuthConsumerSecret(App.brand.getTwitterConsumerSecret())
							.setOAuth2TokenType(token.getTokenType())
							.setOAuth2AccessToken(token.getAccessToken())
							.setGZIPEnabled(true) 	//All HTTP GET requests will ask for gzip-encoded responses
							.setIncludeRTsEnabled(false); //Leaves the RTs out of the response
					TwitterFactory tf = new TwitterFactory(cb.build());
					Twitter twitterStep2 = tf.getInstance();
					// Reads the brand account's list named by the slug from Properties, using a
					// default Paging with no page or count set.
					statuses = twitterStep2.getUserListStatuses(App.brand.getTwitterID(), Properties.getInstance().getTwitterListSlug(), new Paging());
				} catch(Exception e){
					// Any failure, including the token request, leaves statuses null and is passed
					// on as the error.
					App.log(e);
					error = e;
				}
				// Copied into final locals so the main-thread task can capture them.
				final List<Status> statusesResult = statuses;
				final Exception statusesError = error;
				Async.doOnMainThread(new Task(){
					@Override
					public void execute(){
						if(resultHandler != null) resultHandler.onResult(null, null, statusesResult, statusesError);
					}
				});
			}
		});
	}

	public void getNews(final ResultHandler<JsonArray> resultHandler){
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL("/news.json"));
		operation.setListener(new JsonCachingNetworkOperationListener(){

			@Override
			public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData){
				Async.doOnBackgroundThread(new Task(){

					@Override
					public void execute(){
						final JsonArray json = Utils.jsonToArray(responseData);
						bindEntityTagFromResponse(responseData, json);
						Async.doOnMainThread(new Task(){

							@Override
							public void execute(){
								if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), json, null);
							}
						});
					}
				});
			}

			@Override
			public void onOperationError(NetworkOperation operation){
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void getUsersOnline(final ResultHandler<JsonArray<JsonObject>> resultHandler){
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL("/usersonline.json"));
		operation.setListener(new JsonCachingNetworkOperationListener(){

			@Override
			public void onOperationCompletion(final NetworkOperation operation, final byte[] responseData){
				// Unlike the other JSON calls, parsing and the callback both run on the listener's
				// thread with no hop through Async.
				final JsonArray json = Utils.jsonToArray(responseData);
				bindEntityTagFromResponse(responseData, json);
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), json, null);
			}

			@Override
			public void onOperationError(NetworkOperation operation){
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void postUserOnline(ResultHandler<JsonObject> resultHandler){
		// A match id of 0 means "no match", so this reports the user online without a match
		// suffix.
		postUserOnline(0, resultHandler);
	}

	public void postUserOnline(int matchId, final ResultHandler<JsonObject> resultHandler){
		// Example: matchId 123 gives API_BASE_URL +
		// "/v1/<code>/submission/useractivity/useronline/match-123"; matchId 0 gives the URL
		// ending in "/useronline".
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(getAPIURL(String.format("/submission/useractivity/useronline%s", (matchId != 0 ? String.format(Locale.US, "/match-%d", matchId) : "" ))));
		// Uses the plain listener, so the response is never written to or replayed from the disk
		// cache and errors go straight to the handler.
		operation.setListener(new NetworkOperation.OperationListener(){

			@Override
			public void onCompletion(NetworkOperation operation){
				// Parses the response string, not the byte array, on the listener's thread.
				JsonObject data = Utils.jsonToMap(operation.getResponseString());
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), data, null);
			}

			@Override
			public void onError(NetworkOperation operation){
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void getBitmapImage(String url, final ResultHandler<byte[]> resultHandler){
		// The URL is used as given, with no API prefix, yet the caching listener still stores
		// successful GET bodies; since API_BASE_URL is not part of such a URL, the full URL text
		// is resolved as a relative path under the files directory.
		NetworkOperation operation = NetworkEngine.getInstance().createOperationWithURLString(url);
		operation.setListener(new JsonCachingNetworkOperationListener(){
			@Override
			void onOperationCompletion(NetworkOperation operation, byte[] responseData){
				// Raw bytes are passed on unparsed and without an entity tag.
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), responseData, null);
			}

			@Override
			void onOperationError(NetworkOperation operation){
				if(resultHandler != null) resultHandler.onResult(new Request(operation), new Response(operation), null, getException(operation));
			}
		});
		NetworkEngine.getInstance().enqueueOperation(operation);
	}

	public void getVideos(String tag, final ResultHandler<JsonObject> resultHandler){
		PlayerDomain domain = new PlayerDomain(App.brand.getOoyalaPlayerDomain());
		// The Ooyala client is built from the brand's API key, secret, provider code and player
		// domain, and is final so the background task can use it.
		final OoyalaAPIClient client = new OoyalaAPIClient(App.brand.getOoyalaAPIKey(), App.brand.getOoyalaSecretKey(), App.brand.getOoyalaPCode(), domain);
		// get the current UTC time in ISO format
		Calendar cal = Calendar.getInstance();
		// ISO-8601 UTC timestamp, so the time comparisons in the where clause use the same clock
		// as the Backlot start and end dates.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String date = sdf.format(cal.getTime());
		// build where condition string
		String where = "labels INCLUDES '" + tag + "' AND time_restrictions.start_date<'" + date + "' AND time_restrictions.end_date>'" + date + "'";

		// Asks for at most 10 live assets carrying the tag, whose time window includes now, newest
		// first, with labels included in each result.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("where", where);
		params.put("include", "labels");
		params.put("limit", "10");
		params.put("orderby", "created_at+DESCENDING");
		params.put("status", "Live");
		Async.doOnBackgroundThread(new Task(){
			@Override
			public void execute(){
				JSONObject jsonObj = null;
				Exception error = null;
				try{
					jsonObj = client.objectFromBacklotAPI("/assets", params);
					// A null reply is turned into an IOException so the handler receives an error
					// rather than a silent empty result.
					if(jsonObj == null) throw new IOException("no answer from the Backlot API");
					System.out.println("Videos: " + jsonObj.toString());
				} catch(Exception e){
					App.log(e);
					error = e;
				}
				// On failure the handler gets an empty JsonObject rather than null, together with
				// the error.
				JsonObject json = new JsonObject();
				if(jsonObj != null){
					final byte[] data = jsonObj.toString().getBytes();
					json = Utils.jsonToMap(data);
					bindEntityTagFromResponse(data, json);
				}
				final JsonObject returnJson = json;
				final Exception returnError = error;
				Async.doOnMainThread(new Task(){

					@Override
					public void execute(){
						if(resultHandler != null) resultHandler.onResult(null, null, returnJson, returnError);
					}
				});
			}
		});
	}
//endregion

	//region privates==========================================================

	private static class SingletonHolder{
		/**
		 * Holder idiom: the JVM initialises this class, and so creates the instance, only when
		 * getInstance first reads the field.
		 */
		public static final HTTPClient INSTANCE = new HTTPClient();
	}

	private HTTPClient(){
		// The engine is bound to the application context before caching is configured; this runs
		// once, before any request is enqueued through this class.
		NetworkEngine.getInstance().init(App.context);
		NetworkEngine.getInstance().setUseCache(true);
		// 2 * 1024 * 1024 = 2,097,152 bytes of memory cache.
		NetworkEngine.getInstance().setMemoryCacheSize(2 * 1024 * 1024);
		// 20 * 1024 * 1024 = 20,971,520 bytes of disk cache, separate from the files written by
		// JsonCachingNetworkOperationListener.
		NetworkEngine.getInstance().setDiskCacheSize(20 * 1024 * 1024);
	}

	/**
	 * Derives an entity tag from the body bytes and sets it on the parsed object by reflection, so
	 * any target type with a public setEntityTag(String) works without a shared interface.
	 */
	private void bindEntityTagFromResponse(byte[] responseData, Object target){
		try{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// Signum 1 makes the 16-byte digest a non-negative number, so the hex string has no
			// minus sign.
			BigInteger number = new BigInteger(1, messageDigest.digest(responseData));
			// Leading zero bytes are dropped by toString, so a digest starting 0x0f gives a tag
			// starting "f" and the tag can be shorter than 32 characters.
			String etag = number.toString(16);
			if(etag != null){
				// A target without setEntityTag, or a null target, throws here and the empty catch
				// leaves it untagged without failing the request.
				target.getClass().getMethod("setEntityTag", String.class).invoke(target, etag);
			}
		} catch(Exception e){
		}
	}

	private Exception getException(NetworkOperation operation){
		// Example: status 404 with body "Not found" gives the message "404: Not found"; with no
		// response the body part reads "(no response)".
		return new RuntimeException(String.format("%d: %s", operation.getHttpStatusCode(), operation.getResponse() != null ? operation.getResponseString() : "(no response)"));
	}

	private String getAPIURL(String path){
		// Default form adds the current competition segment.
		return getAPIURL(path, false);
	}

	private String getAPIURL(String path, boolean disableVersion){
		// Example: getAPIURL("/news.json") gives API_BASE_URL + "/v1/<code>" + "/news.json"; with
		// disableVersion true it is API_BASE_URL + path.
		return API_BASE_URL + (disableVersion ? "" : getAPIBasePath()) + path;
	}

	/**
	 * Maps a URL path to a file under the app files directory; returns null when the path cannot
	 * be resolved or would land outside that directory.
	 */
	private File getCacheFile(String url){
		try{
			File base = App.context.getFilesDir().getCanonicalFile();
			// Canonicalising resolves ".." segments, so "/../x" resolves beside the files
			// directory rather than inside it and fails the check below.
			File file = new File(base, url).getCanonicalFile();
			// Requiring the base path plus a separator rejects both paths outside the base and the
			// base directory itself.
			if(!file.getPath().startsWith(base.getPath() + File.separator)){
				return null;
			}
			return file;
		} catch(IOException e){
			return null;
		}
	}

	// Stores GET responses on disk and serves the stored copy when a request fails.
	abstract class JsonCachingNetworkOperationListener implements NetworkOperation.OperationListener{

		@Override
		public void onCompletion(NetworkOperation operation){
			// Only GET responses with a body are stored, so other methods and empty replies never
			// replace a cached copy.
			if(operation.getResponseString() != null && operation.getHttpMethod() == NetworkEngine.HttpMethod.GET){
				// The cache name is the URL with the base removed, e.g. API_BASE_URL +
				// "/v1/abc/news.json" becomes "/v1/abc/news.json" under the files directory.
				String url = operation.getUrlString().replace(API_BASE_URL, "");
				File path = getCacheFile(url);
				try{
					if(path != null){
						File dir = path.getParentFile();
						// Nested paths need their parent folders created before the file can be
						// opened.
						if(dir != null && !dir.exists()){ dir.mkdirs(); }
						FileOutputStream file = new FileOutputStream(path);
						file.write(operation.getResponseData());
						file.close();
					}
				} catch(IOException e){
				}
			}
			// Runs whether or not the write succeeded, since write errors are swallowed above.
			onOperationCompletion(operation, operation.getResponseData());
		}

		@Override
		public void onError(NetworkOperation operation){
			// The error path derives the same file name as the success path, so it finds what an
			// earlier success stored.
			String url = operation.getUrlString().replace(API_BASE_URL, "");
			File path = getCacheFile(url);
			// A stored copy turns a failed request into a completion with the cached bytes; the
			// status code seen by handlers is still that of the failed request.
			if(path != null && path.exists()){
				try{
					RandomAccessFile file = new RandomAccessFile(path, "r");
					byte[] data = new byte[(int)file.length()];
					file.read(data);
					file.close();
					// Returns early so a successful replay does not also report an error.
					onOperationCompletion(operation, data);
					return;
				} catch(Exception e){
				}
			}
			// Reached with no stored copy or when reading it failed.
			onOperationError(operation);
		}

		/**
		 * Called with either fresh network bytes or bytes replayed from disk; subclasses cannot
		 * tell which from this argument alone.
		 */
		abstract void onOperationCompletion(NetworkOperation operation, byte[] responseData);
		abstract void onOperationError(NetworkOperation operation);
	}
//endregion
}
