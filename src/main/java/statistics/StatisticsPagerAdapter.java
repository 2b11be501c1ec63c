package statistics;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Pages of StatisticsFragment, in StatisticsTab order: overview, questions, sessions.
 */
public class StatisticsPagerAdapter extends FragmentStateAdapter {
    private final int itemCount;

    public StatisticsPagerAdapter(Fragment fragment, int itemCount) {
        super(fragment);
        this.itemCount = itemCount;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public Fragment createFragment(int position) {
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
