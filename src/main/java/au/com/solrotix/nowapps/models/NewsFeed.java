package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * One shared feed. Its data is set only by the refresh callback, so getArticles needs a completed
 * refresh first.
 */
public class NewsFeed extends Model {

    private static class SingletonHolder {
        public static final NewsFeed INSTANCE = new NewsFeed();
    }

    private NewsFeed() {
    }

    public static NewsFeed getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void refresh(final CompletionHandler completionHandler) {

        HTTPClient httpClient = HTTPClient.getInstance();
        httpClient.getNews(new HTTPClient.ResultHandler<JsonArray>() {

            @Override
            public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonArray result, Exception exception) {

                // A null result still replaces the data with an empty article list, dropping
                // earlier articles: HTTPClient answers a failed request from its stored copy, so
                // a failure reaches here only for a feed never loaded, e.g. that of a newly chosen
                // competition, whose earlier articles are the other competition's. The handler
                // gets the error, or null on success.
                if (result == null) {
                    result = new JsonArray();
                }

                JsonObject data = new JsonObject();
                data.put("articles", result);

                setData(data);
                // The tag is copied from the result array onto the wrapper so Model.getEntityTag
                // reports it.
                getData().setEntityTag(result.getEntityTag());

                if (completionHandler != null) {
                    completionHandler.onComplete(exception);
                }
            }
        });
    }

    /**
     * Rebuilds and re-sorts the list on each call: newest first, undated last.
     */
    public List<NewsArticle> getArticles() {

        List<JsonObject> articlesJson = getData().getArrayOfObjects("articles");

        List<NewsArticle> articlesList = new ArrayList<>();

        for (JsonObject articleJson : articlesJson) {

            NewsArticle article = new NewsArticle(articleJson);
            articlesList.add(article);
        }

        Collections.sort(articlesList, new Comparator<NewsArticle>() {

            @Override
            public int compare(NewsArticle article1, NewsArticle article2) {
                Date date1 = article1.getPublishDate();
                Date date2 = article2.getPublishDate();

                // articles without a readable date go last
                if (date1 == null || date2 == null) {
                    // For example, undated against dated gives 1 - 0 = 1, so the undated article
                    // sorts after. Two undated articles compare equal.
                    return (date1 == null ? 1 : 0) - (date2 == null ? 1 : 0);
                }
                return date2.compareTo(date1);
            }
        });

        return articlesList;
    }
}
