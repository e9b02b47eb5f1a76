/*
 * Holds the fetched video feed in the shared instance and turns its "items" array into fresh Video
 * objects on each call. getVideosMatchingTags narrows that list to the videos that carry every
 * given tag.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonArray;
import au.com.solrotix.nowapps.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class VideoFeed extends Model {

    private VideoFeed() {
    }

    public static VideoFeed getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void refresh(final CompletionHandler completionHandler) {
        // Fetches using the brand's tag. A failed request keeps the stored videos. The handler
        // receives the error, or null on success.
        HTTPClient.getInstance().getVideos(App.brand.getOoyalaTag(), new HTTPClient.ResultHandler<JsonObject>() {
            @Override
            public void onResult(HTTPClient.Request request, HTTPClient.Response response, JsonObject result, Exception error) {
                // A successful response with no body therefore stores an empty object, and
                // getVideos then returns an empty list.
                if (result == null) {
                    result = new JsonObject();
                }
                if (error == null) {
                    VideoFeed.this.setData(result);
                }

                if (completionHandler != null) {
                    completionHandler.onComplete(error);
                }
            }
        });
    }

    public List<Video> getVideos() {
        // Empty before any data is stored, or when there is no "items" array; otherwise the videos
        // keep their array order.
        List<Video> videos = new ArrayList<Video>();
        if (this.getData() != null) {
            JsonArray<JsonObject> videoData = this.getData().getArrayOfObjects("items");
            if (videoData != null){
                for (JsonObject k : videoData) {
                    videos.add(new Video(k));

                }

            }
        }
        return videos;
    }

    /**
     * Should return list of Videos matching all the passed tags
     *
     * @param tags - tags to match against
     * @return (List<Videos>) - list of videos
     */
    public List<Video> getVideosMatchingTags(String[] tags){
        // An empty tags array matches every video. With tags {"a", "b"}, a video labelled "a,c"
        // fails at "b" and is skipped.
        List<Video> matchingVideos = new ArrayList<Video>();
        for(Video video:getVideos()) {
            boolean isVideoMatch = true;
            for(String tag:tags){
                if(!video.matchesTag(tag)){
                    isVideoMatch = false;
                    break;
                }

            }
            if(isVideoMatch) {matchingVideos.add(video);}
        }
        return matchingVideos;
    }

    private static class SingletonHolder {
        public static final VideoFeed INSTANCE = new VideoFeed();
    }
}
