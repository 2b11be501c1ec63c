/*
 * Hosts a four-page ViewPager2 with matching tabs, one page per exercise group, and remembers the
 * chosen tab across visits. onCreateView builds the pager with a GroupPagerAdapter. It links the
 * pager to the TabLayout through a TabLayoutMediator that titles each tab from a string array, and
 * saves every tab selection to GeneralPrefs. onResume reads that saved index back and jumps to it,
 * so it relies on onCreateView having set viewPager first. The fragment also replaces the options
 * menu with its own and opens settings from it.
 */
package app.exercise3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.settings.SettingsActivity;

import app.settings.GeneralPrefs;
import ui.TitleHelper;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fragment to select an exercise type, with one tab per exercise group.
 */
public final class ExerciseGroupFragment extends Fragment {
    /**
     * Constant order matters: GroupPagerAdapter maps page position to values()[position], so tab 0
     * is NOTES and tab 3 is CHORDS, matching the order of tabTitles.
     */
    public enum ExerciseGroup {
        NOTES,
        SCALES,
        INTERVALS,
        CHORDS
    }

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public void clearViewCache() {
        this.viewCache.clear();
    }
    private ViewPager2 viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Clearing first drops any items already in the menu, so only exercise_types_menu entries
        // are shown.
        menu.clear();
        inflater.inflate(R.menu.exercise_types_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.exercise_group_tabs_fragment, container, false);
        TabLayout tabLayout = view.findViewById(R.id.exerciseGroupTabLayout);
        View pagerView = view.findViewById(R.id.exerciseGroupPager);
        Intrinsics.checkNotNullExpressionValue(pagerView, "view.findViewById(R.id.exerciseGroupPager)");
        this.viewPager = (ViewPager2) pagerView;
        // Indexed by tab position, so this order must follow ExerciseGroup's constant order.
        int[] tabTitles = new int[]{
                R.string.exercise_list_group_notes,
                R.string.exercise_list_group_scales,
                R.string.exercise_list_group_intervals,
                R.string.exercise_list_group_chords
        };
        // The count of 4 must not exceed the number of ExerciseGroup constants, or createFragment
        // would index past values().
        GroupPagerAdapter adapter = new GroupPagerAdapter(ExerciseGroupFragment.this, 4);
        ViewPager2 viewPager2 = this.viewPager;
        if (viewPager2 == null) {
            // This call throws when viewPager is unset, so the null assignment after it is never
            // reached.
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            viewPager2 = null;
        }
        viewPager2.setAdapter(adapter);
        ViewPager2 viewPager3 = this.viewPager;
        if (viewPager3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            viewPager3 = null;
        }
        // Tabs are rebuilt when the adapter's data changes, and a tab tap switches pages without
        // smooth scrolling.
        TabLayoutMediator mediator = new TabLayoutMediator(
                tabLayout,
                viewPager3,
                true,
                false,
                (tab, position) -> ExerciseGroupFragment.bindTabTitle(tabTitles, tab, position)
        );
        mediator.attach();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Intrinsics.checkNotNullParameter(tab, "tab");
                int selectedTabPosition = tab.getPosition();
                // Stored so onResume can return to this group, for example reopening on tab 2,
                // INTERVALS, after the user left from there.
                GeneralPrefs.setExerciseGroupActiveTab(ExerciseGroupFragment.this.getActivity(), selectedTabPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Intrinsics.checkNotNullParameter(tab, "tab");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Intrinsics.checkNotNullParameter(tab, "tab");
            }
        });
        return view;
    }

    private static final void bindTabTitle(int[] tabTitles, TabLayout.Tab tab, int position) {
        Intrinsics.checkNotNullParameter(tabTitles, "$tabTitles");
        Intrinsics.checkNotNullParameter(tab, "tab");
        tab.setText(tabTitles[position]);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Other item ids return false so the activity or other fragments can handle them.
        if (item.getItemId() == R.id.menuitem_Settings) {
            SettingsActivity.start(this.getActivity());
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        TitleHelper.INSTANCE.setTitle(this, R.string.exercise_type_title, null);
        // Defaults to 0, the NOTES page, when nothing has been saved; the jump is made without
        // animation.
        int tab = GeneralPrefs.getExerciseGroupActiveTab(this.getActivity(), 0);
        ViewPager2 viewPager2 = this.viewPager;
        if (viewPager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
            viewPager2 = null;
        }
        viewPager2.setCurrentItem(tab, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
