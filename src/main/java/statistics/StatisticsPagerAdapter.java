/*
 * Supplies the statistics pages to a ViewPager2 and keeps a generation counter, so
 * FragmentStateAdapter treats every page as new after notifyDataSetChanged. The data observer
 * raises generation, getItemId folds it into each id, and containsItem accepts only ids of the
 * current generation.
 */
package statistics;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Pages of StatisticsFragment, in StatisticsTab order: overview, questions, sessions.
 * notifyDataSetChanged (called after each background load) gives the pages new ids, so they are
 * created again and show the reloaded statistics.
 */
public class StatisticsPagerAdapter extends FragmentStateAdapter {
    private final int itemCount;
    /**
     * Starts at 0 and only grows, by one per onChanged.
     */
    private long generation;

    public StatisticsPagerAdapter(Fragment fragment, int itemCount) {
        super(fragment);
        this.itemCount = itemCount;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                generation++;
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // For example, with 3 pages, generation 2 and position 1 give id 7; the next generation
        // uses ids 9 to 11, so no id repeats.
        return generation * itemCount + position;
    }

    @Override
    public boolean containsItem(long itemId) {
        // Integer division recovers the generation, e.g. 7 / 3 is 2, so ids from older generations
        // fail and their fragments are dropped.
        return itemId / itemCount == generation;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public Fragment createFragment(int position) {
        // position indexes StatisticsTab.values(), so itemCount must not exceed the number of
        // tabs; any tab other than QUESTIONS and SESSIONS gets the overview.
        switch (StatisticsFragment.StatisticsTab.values()[position]) {
            case QUESTIONS:
                return new StatisticsQuestionsFragment();
            case SESSIONS:
                return new StatisticsSessionsFragment();
            default:
                return new StatisticsOverviewFragment();
        }
    }
}
