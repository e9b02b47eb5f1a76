/*
 * Keeps the competitions that both the brand offers and the server's configuration lists. refresh
 * fetches that configuration and creates one object for each brand class. It keeps those whose
 * code matches a server "leagueCode", ignoring case, and stores the result in a static list that
 * getSupportedCompetition searches. Until a refresh succeeds the list is null.
 */
package au.com.solrotix.nowapps.models;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.CompletionHandler;
import au.com.solrotix.nowapps.HTTPClient;
import au.com.solrotix.nowapps.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Competitions {

    /**
     * Static, so every caller of getInstance sees it; each successful refresh replaces it with a
     * new list rather than changing it in place.
     */
    private static List<Competition> supportedCompetitions;

    private Competitions() {
    }

    private static class SingletonHolder {
        public static final Competitions INSTANCE = new Competitions();
    }

    public static Competitions getInstance() {
        // The holder class is loaded, and INSTANCE created, on the first getInstance call.
        return Competitions.SingletonHolder.INSTANCE;
    }

    /**
     * Returns null for a null or unknown code, and before the first successful refresh.
     */
    public static Competition getSupportedCompetition(String code) {
        if(code == null || Competitions.getInstance().getSupportedCompetitions() == null) {
            return null;
        }
        for(Competition competition : Competitions.getInstance().getSupportedCompetitions()) {
            // Matching ignores case, and the first match wins.
            if(competition.getCode().equalsIgnoreCase(code)) {
                return competition;
            }
        }
        return null;
    }

    public void refresh(final CompletionHandler<Exception> completionHandler) {
        HTTPClient.getInstance().getCompetitionsConfig(new HTTPClient.ResultHandler<JsonObject>() {

            @Override
            public void onResult(HTTPClient.Request request, HTTPClient.Response response,
                                 JsonObject result, Exception ex) {
                // After an error the previous list stays; the handler still gets the exception.
                if (ex == null) {
                    List<Competition> requiredCompetitions = new ArrayList<>();
                    for(Class c : App.brand.getCompetitionClasses()) {
                        try {
                            // newInstance needs a public no-argument constructor; a class that
                            // fails is logged and skipped, so the list can be shorter than the
                            // brand's.
                            requiredCompetitions.add((Competition) c.newInstance());
                        } catch (Exception e) {
                            App.log(e.getLocalizedMessage());
                        }
                    }
                    // Keep only the brand's competitions that the server lists
                    List<Competition> supported = new ArrayList<>();
                    // Without a "sport" array the stored list becomes empty, not null.
                    if(result.getArrayOfObjects("sport") != null) {
                        for(JsonObject object : result.getArrayOfObjects("sport")) {
                            String code = object.getString("leagueCode");
                            // Order follows the server's "sport" array, and a code the server
                            // lists twice adds its competition twice.
                            for(Competition c : requiredCompetitions) {
                                if(code.equalsIgnoreCase(c.getCode())) {
                                    supported.add(c);
                                }
                            }
                        }
                    }
                    supportedCompetitions = supported;
                }
                if (completionHandler != null) {
                    completionHandler.onComplete(ex);
                }
            }
        });
    }

    public List<Competition>  getSupportedCompetitions() {
        return supportedCompetitions;
    }
}
