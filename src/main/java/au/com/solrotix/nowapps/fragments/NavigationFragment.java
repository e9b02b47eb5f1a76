/*
 * Hosts a stack of ViewFragments inside one container. pushFragment replaces the shown fragment
 * through the child fragment manager, with slide animations and a back-stack entry, and
 * popFragment undoes one push. _fragmentStack mirrors that back stack, so the action bar title can
 * follow the top fragment and the drawer indicator shows only at the root. When more than one
 * competition is supported, the options menu offers a competition chooser.
 */
package au.com.solrotix.nowapps.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import au.com.solrotix.nowapps.R;
import au.com.solrotix.nowapps.activities.LaunchActivity;
import au.com.solrotix.nowapps.models.Competitions;

import java.util.ArrayList;
import java.util.List;

public class NavigationFragment extends Fragment {

    private ViewFragment _rootFragment;
    private ViewGroup _container;
    private ArrayList<ViewFragment> _fragmentStack;
    private static final int COMPSICON_MENU_ID = 875;
    private static final int COMPSTEXT_MENU_ID = 876;

    public NavigationFragment(ViewFragment rootFragment) {
        super();
        _rootFragment = rootFragment;
        _fragmentStack = new ArrayList<ViewFragment>();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _container = new FrameLayout(getActivity());
        // The id comes from the root fragment's class, so a rebuilt view gets the same id and
        // findFragmentById can find a fragment that is already attached.
        _container.setId(_rootFragment.getClass().hashCode()); // something that's reproduceable between each instance
        setHasOptionsMenu(true);

        // A tab that comes back after a switch has a new child manager, so the stack starts again
        // from the root, which always stays at index 0. A view rebuilt while the child manager
        // keeps its fragments (detach, then attach) keeps the stack.
        if (getChildFragmentManager().findFragmentById(_container.getId()) == null) {
            getChildFragmentManager().beginTransaction().add(_container.getId(), _rootFragment).commit();
            _fragmentStack.clear();
            _fragmentStack.add(_rootFragment);
        }

        if (Competitions.getInstance().getSupportedCompetitions().size() > 0) {
            ((LaunchActivity)getActivity()).getSupportActionBar();
        }

        return _container;
    }

    public ViewFragment getRootFragment() {
        return _rootFragment;
    }

    public List<ViewFragment> getFragmentStack() {
        return _fragmentStack;
    }

    /**
     * The list entry is added right away while the transaction runs later, so the title is taken
     * from f before f is on screen. Leaving the root also turns off the drawer indicator.
     */
    public void pushFragment(ViewFragment f) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);

        transaction.replace(_container.getId(), f);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

        _fragmentStack.add(f);

        LaunchActivity activity = (LaunchActivity) getActivity();
        activity.getDrawerToggle().setDrawerIndicatorEnabled(false);

        setNewTitle();
    }

    public void popFragment() {

        // Callers should pop only above the root; popToRootFragment keeps to this by stopping when
        // one entry is left.
        _fragmentStack.remove(_fragmentStack.size() - 1);

        // The pop runs synchronously, so the shown fragment matches the list before the title is
        // updated.
        getChildFragmentManager().popBackStackImmediate();

        if (_fragmentStack.size() == 1) {
            LaunchActivity activity = (LaunchActivity) getActivity();
            activity.getDrawerToggle().setDrawerIndicatorEnabled(true);
        }

        setNewTitle();
    }

    private void setNewTitle() {
        // The title follows the top of the stack, which is its last entry.
        String newTitle = _fragmentStack.get(_fragmentStack.size() - 1).getTitle();
        LaunchActivity activity = (LaunchActivity) getActivity();
        activity.getSupportActionBar().setTitle(newTitle);
    }

    public void popToRootFragment() {
        // Each pop removes one entry; for example, a stack of 3 takes two pops to get back to the
        // root.
        while (_fragmentStack.size() > 1)
            popFragment();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Two items, an icon and a text label, both open the chooser. They are added only when
        // there is more than one competition and are always shown on API 11 and up.
        if (Competitions.getInstance().getSupportedCompetitions().size() > 1) {
            MenuItem item = menu.add(0, COMPSICON_MENU_ID, 0, "CompsIcon");
            item.setIcon(R.drawable.icon_competition);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            item = menu.add(0, COMPSTEXT_MENU_ID, 0, "Comps");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case COMPSICON_MENU_ID:
            case COMPSTEXT_MENU_ID:
                changeCompetition();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void changeCompetition() {
        // The chooser uses the activity's fragment manager, not this child manager, so it opens as
        // its own full-screen dialog and not inside this container.
        FullScreenFragment.newInstance(CompetitionFragment.class)
                .show(getActivity().getSupportFragmentManager(), "CompetitionChooser");
    }
}
