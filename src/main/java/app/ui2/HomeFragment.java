/*
 * Drives the home screen: it inflates the layout, wires its buttons, and on each resume logs a
 * screen view and shows or hides the upgrade prompt according to premium status. The learn,
 * practice and library buttons log a click, then swap a new fragment into main_fragment on the
 * back stack; statistics opens through StatisticsFragment. The upgrade button opens an activity
 * and follow-us opens a page through AppUtils. The options menu offers only settings.
 */
package app.ui2;

import app.settings.GeneralPrefs;
import app.settings.PurchasePrefs;
import app.ui.AppUtils;
import app.exercise3.ExerciseGroupFragment;
import statistics.StatisticsFragment;
import app.learn.LearnTopicsListFragment;
import app.library.LibraryFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.inappbilling.UpgradeActivity;
import com.calrilia.musictheory.settings.SettingsActivity;

public class HomeFragment extends Fragment {
    private Button upgradeButton;
    private FrameLayout upgradeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's menu callbacks below are not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items other components added, so only the home menu shows.
        menu.clear();
        inflater.inflate(R.menu.home_screen_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menuitem_Settings) {
            SettingsActivity.start(getActivity());
            return true;
        } else {
            // Returning false lets the activity or other fragments handle items this fragment does
            // not know.
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.home_screen_fragment, container, false);

        // Kept as fields because onResume toggles their visibility, which relies on onCreateView
        // having run first.
        upgradeButton = rootView.findViewById(R.id.upgradeBtn);
        upgradeLayout = rootView.findViewById(R.id.upgradeLayout);

        Button followUsButton = rootView.findViewById(R.id.followUsButton);
        FrameLayout followUsLayout = rootView.findViewById(R.id.followUsLayout);

        upgradeButton.setOnClickListener(this::onUpgradeButtonClick);
        upgradeLayout.setOnClickListener(this::onUpgradeLayoutClick);
        followUsButton.setOnClickListener(this::onFollowUsButtonClick);
        followUsLayout.setOnClickListener(this::onFollowUsLayoutClick);

        rootView.findViewById(R.id.buttonLearn).setOnClickListener(this::onLearnClick);
        rootView.findViewById(R.id.buttonPractice).setOnClickListener(this::onPracticeClick);
        rootView.findViewById(R.id.buttonLibrary).setOnClickListener(this::onLibraryClick);
        rootView.findViewById(R.id.buttonStatistics).setOnClickListener(this::onStatsClick);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getContext()).logScreenView("HomeScreenFragment");
        getActivity().setTitle("Music Theory");

        // Checked on every resume, not once at creation, so returning from a completed purchase
        // hides both upgrade views.
        if (PurchasePrefs.isPremium(getContext())) {
            upgradeLayout.setVisibility(View.GONE);
            upgradeButton.setVisibility(View.GONE);
        } else {
            upgradeLayout.setVisibility(View.VISIBLE);
            upgradeButton.setVisibility(View.VISIBLE);
        }
    }

    private void showStats() {
        StatisticsFragment.show(getActivity());
    }

    private void showLibrary() {
        LibraryFragment libraryFragment = new LibraryFragment();

        // Replacing the container and adding the transaction to the back stack lets the back
        // button return to this home screen.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_fragment, libraryFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void showPractice() {
        ExerciseGroupFragment exerciseGroupFragment = new ExerciseGroupFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_fragment, exerciseGroupFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void showLearn() {
        Fragment fragment = new LearnTopicsListFragment();

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_fragment, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void trackClick(String label) {
        // The button label becomes the event name under the fixed category, with an empty label
        // parameter.
        Analytics.getInstance(getContext()).logAction("Home screen button clicked", label, "");
    }

    private void openUpgrade() {
        startActivity(new Intent(getActivity(), UpgradeActivity.class));
    }

    private void onFollowUsClick() {
        trackClick("facebook");
        // The dialog flag is stored before the page opens, so it is set even if opening the page
        // fails.
        GeneralPrefs.setFacebookDialogShown(getActivity(), true);
        AppUtils.openFacebookPage(getActivity());
    }

    /**
     * The button and its surrounding layout share one handler pair, so a tap anywhere on the panel
     * behaves the same.
     */
    private void onUpgradeButtonClick(View view) {
        openUpgrade();
    }

    private void onUpgradeLayoutClick(View view) {
        openUpgrade();
    }

    private void onFollowUsButtonClick(View view) {
        onFollowUsClick();
    }

    private void onFollowUsLayoutClick(View view) {
        onFollowUsClick();
    }

    /**
     * Each section handler logs its click before navigating.
     */
    private void onLearnClick(View view) {
        trackClick("learn");
        showLearn();
    }

    private void onPracticeClick(View view) {
        trackClick("practice");
        showPractice();
    }

    private void onLibraryClick(View view) {
        trackClick("library");
        showLibrary();
    }

    private void onStatsClick(View view) {
        trackClick("stats");
        showStats();
    }
}
