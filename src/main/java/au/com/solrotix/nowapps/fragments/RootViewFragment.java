/*
 * Abstract ViewFragment subtype that adds no behaviour; the notifications, settings and tipping
 * screens extend it.
 */
package au.com.solrotix.nowapps.fragments;

public abstract class RootViewFragment extends ViewFragment {
    public RootViewFragment() {
        super();
    }
}
