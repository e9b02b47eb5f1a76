/*
 * Holds the latest tweets fetched through HTTPClient in the shared instance, sorted newest first.
 * hasData is overridden to depend on that list instead of the Model's JSON data.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import twitter4j.Status;

public class TwitterFeed extends Model {
    private List<Status> _statuses;

    private TwitterFeed() {
    }

    public static TwitterFeed getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public boolean hasData() {
        // Becomes true once a refresh has delivered a non-null result.
        return _statuses != null;
    }

    public void refresh(final CompletionHandler completionHandler) {
        HTTPClient.getInstance().getTwitterFeed(new HTTPClient.ResultHandler<List<Status>>() {
            @Override
            public void onResult(HTTPClient.Request request, HTTPClient.Response response, List<Status> result, Exception error) {
                // With a null result, the stored tweets stay unchanged and the handler is never
                // called.
                if (result != null) {
                    Collections.sort(result, new Comparator<Status>() {
                        @Override
                        public int compare(Status status1, Status status2) {
                            // Compares in reverse, so tweets are ordered from newest to oldest
                            // creation time.
                            return status2.getCreatedAt().compareTo(status1.getCreatedAt());
                        }
                    });

                    _statuses = result;

                    if (completionHandler != null) {
                        completionHandler.onComplete(null);
                    }
                }
            }
        });
    }

    public List<Status> getTweets() {
        // Returns the stored list itself, which is null before the first successful refresh.
        return _statuses;
    }

    private static class SingletonHolder {
        public static final TwitterFeed INSTANCE = new TwitterFeed();
    }
}
