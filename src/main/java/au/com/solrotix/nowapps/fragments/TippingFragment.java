package au.com.solrotix.nowapps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class TippingFragment extends RootViewFragment {
    /**
     * Fixed id so the child transaction can place its fragment in this layout. It is set before
     * the add.
     */
    private static final int CONTENT_LAYOUT_ID = 12345;

    public TippingFragment() {
        super();
        setTitle("Tipping");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FrameLayout layout = new FrameLayout(getActivity());
        layout.setId(CONTENT_LAYOUT_ID);

        FragmentManager fragmentManager = getChildFragmentManager();
        // The tipping site is shown by a child WebViewFragment inside this layout. A rebuilt view
        // gets back the one the child manager still holds.
        if (fragmentManager.findFragmentById(CONTENT_LAYOUT_ID) == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(CONTENT_LAYOUT_ID, WebViewFragment.newInstance("https://footytips.com.au/app"));
            fragmentTransaction.commit();
        }

        return layout;
    }
}
