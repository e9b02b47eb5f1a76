/*
 * Reads a team's ID, names, colours and flags from its JSON object, and finds logo and jersey
 * drawables by a resource name built from the current competition's code and the team's short
 * name. The constructor is package-private, so Team objects are created inside this package, for
 * example by Teams.allTeams.
 */
package au.com.solrotix.nowapps.models;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import au.com.solrotix.nowapps.App;
import au.com.solrotix.nowapps.JsonObject;
import au.com.solrotix.nowapps.SettingsManager;

public class Team extends Model {
    Team(JsonObject data) {
        super(data);
    }

    public int getTeamID() {
        return this.getData().getInt("id");
    }

    public String getName() {
        return this.getData().getObject("name").getString("long");
    }

    public String getShortName() {
        // Upper-cased here, so getImage and getJerseyImage lower-case it again for resource names.
        return this.getData().getObject("name").getString("short").toUpperCase();
    }

    public String getPrimaryColour() {
        return this.getData().getObject("colour").getString("primary");
    }

    public String getSecondaryColour() {
        return this.getData().getObject("colour").getString("secondary");
    }

    public BitmapDrawable getImage() {
        Resources resources = App.context.getResources();
        // With competition code "ABC" and short name "xyz", this looks up drawable "abc_xyz";
        // getIdentifier returns 0 when no such resource exists.
        int id = resources.getIdentifier(
                String.format(
                        "%s_%s",
                        SettingsManager.getInstance().getCurrentCompetition().getCode().toLowerCase(),
                        this.getShortName().toLowerCase()),
                "drawable",
                App.context.getPackageName()
        );

        if (id == 0) {
            return null;
        }

        return (BitmapDrawable) resources.getDrawable(id);
    }

    public BitmapDrawable getJerseyImage() {
        Resources resources = App.context.getResources();
        // Looks up "abc_xyz_jersey" for the same inputs. When that is missing it falls back to the
        // logo, which may itself be null.
        int id = resources.getIdentifier(
                String.format(
                        "%s_%s_jersey",
                        SettingsManager.getInstance().getCurrentCompetition().getCode().toLowerCase(),
                        this.getShortName().toLowerCase()),
                "drawable",
                App.context.getPackageName()
        );

        if (id == 0) {
            return this.getImage();
        }

        return (BitmapDrawable) resources.getDrawable(id);
    }

    public boolean isSpecial() {
        return this.getData().getBoolean("special");
    }

    public boolean isActive() {
        return this.getData().getBoolean("active");
    }

    @Override
    public String toString() {
        // Pads the name on the left to width 4, so "AB" becomes "  AB"; longer names are kept
        // whole.
        return String.format("%1$4s", this.getShortName()).toUpperCase();
    }
}
