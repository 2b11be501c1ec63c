/*
 * Supplies the group pager's pages: a fixed page count given at construction, and for each
 * position a new ExerciseTypeListFragment whose arguments carry the ExerciseGroup constant at that
 * index.
 */
package app.exercise3;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class GroupPagerAdapter extends FragmentStateAdapter {
    private int itemCount;

    public GroupPagerAdapter(Fragment fragment, int itemCount) {
        super(fragment);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.itemCount = itemCount;
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = new ExerciseTypeListFragment();
        Bundle b = new Bundle();
        // Position 0 gives NOTES and 3 gives CHORDS; a position at or past the constant count
        // would throw.
        b.putSerializable("SAVED_INSTANCE_TRAINING_GROUP", ExerciseGroupFragment.ExerciseGroup.values()[position]);
        fragment.setArguments(b);
        return fragment;
    }
}
