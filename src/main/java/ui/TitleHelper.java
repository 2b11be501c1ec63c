/*
 * Offers one stateless shared instance that sets a fragment's activity title from a string
 * resource and, for an AppCompat activity with a support action bar, the subtitle as well.
 */
package ui;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Sets the title and subtitle of the support action bar of a fragment's activity.
 */
public final class TitleHelper {
    public static final TitleHelper INSTANCE = new TitleHelper();

    private TitleHelper() {}

    public final void setTitle(Fragment fragment, int titleRes, CharSequence subtitle) {
        FragmentActivity activity = fragment.getActivity();
        // A fragment without an activity gets neither title nor subtitle.
        if (activity == null) return;
        activity.setTitle(titleRes);
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            // A null subtitle is passed on to setSubtitle, which clears any subtitle shown.
            if (actionBar != null) actionBar.setSubtitle(subtitle);
        }
    }
}
