/*
 * Hosts the three statistics tabs in a ViewPager2 and manages the date range they read from
 * StatisticsCache. Creating the view clears the cache, and onResume then calls refreshStats, which
 * shows a loading panel while the cache reloads in the background and refreshes the pager when
 * done. Picking a new range in the options dialog saves it, clears the cache, retitles the menu
 * and refreshes the same way; the all-time range needs premium and otherwise opens the upgrade
 * screen.
 */
package statistics;

import app.settings.DateRange;
import app.settings.PurchasePrefs;
import app.settings.StatisticsPrefs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.calrilia.musictheory.R;
import com.calrilia.musictheory.inappbilling.UpgradeActivity;

import app.ui.AppUtils;

public class StatisticsFragment extends Fragment {

	public enum StatisticsTab {
		OVERVIEW(R.string.stats_tab_overview, "StatisticsOverviewFragment"),
		QUESTIONS(R.string.stats_tab_questions, "StatisticsQuestionsFragment"),
		SESSIONS(R.string.stats_tab_sessions, "StatisticsSessionsFragment");

		int titleRes;
		String fragmentName;
		
		private StatisticsTab(int titleRes, String fragmentName) {
			this.titleRes = titleRes;
			this.fragmentName = fragmentName;			
		}
	}

	TabLayout tabLayout;
	ViewPager2 viewPager;
	StatisticsPagerAdapter pagerAdapter;

    /**
     * Cancel needs no action; AlertDialog closes itself when a button is pressed.
     */
    private static void onDialogCancel(DialogInterface dialog, int which) {
    }

	public static void show(FragmentActivity activity) {
		StatisticsFragment fragment = new StatisticsFragment();
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Replaces whatever is in the main container and adds to the back stack, so Back returns
		// to the previous screen.
		transaction.replace(R.id.main_fragment, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared first so this fragment's items replace any already present.
		menu.clear();
		inflater.inflate(R.menu.statistics_menu, menu);
		DateRange dateRange = StatisticsPrefs.getRange(getContext());
		// The first item is treated as the date range entry and titled with the current range's
		// label.
		MenuItem menuItem = menu.getItem(0);
		menuItem.setTitle(dateRange.labelRes);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.statistics_fragment, container, false);

		tabLayout = v.findViewById(R.id.tabLayout);
		viewPager = v.findViewById(R.id.viewPager);

		// Titles are indexed by pager position, so the mediator labels page 0 Overview, 1
		// Questions and 2 Sessions; the adapter gets the same count of three.
		int[] tabTitles = new int[] {
				StatisticsTab.OVERVIEW.titleRes,
				StatisticsTab.QUESTIONS.titleRes,
				StatisticsTab.SESSIONS.titleRes
		};
		pagerAdapter = new StatisticsPagerAdapter(this, tabTitles.length);
		viewPager.setAdapter(pagerAdapter);
		TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, true, true, (tab, position) -> setTabTitle(tabTitles, tab, position));
		tabLayoutMediator.attach();

		// Clearing here makes onResume's refreshStats reload, so a newly created view starts from
		// a fresh load.
		StatisticsCache.getInstance().clear();

		return v;
	}

	private static void setTabTitle(int[] tabTitles, TabLayout.Tab tab, int position) {
		tab.setText(tabTitles[position]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menuitem_stats_date_range) {
			final boolean premium = PurchasePrefs.isPremium(getContext());
			View dialogView = getActivity().getLayoutInflater().inflate(R.layout.statistics_date_range_dialog, null);
			final RadioGroup rgDateRange = dialogView.findViewById(R.id.radioGroupDateRange);
			DateRange dateRange = StatisticsPrefs.getRange(getContext());
			// Preselects the radio button for the saved range; a range outside these four leaves
			// none checked.
			if (dateRange == DateRange.LAST_7_DAYS) {
				rgDateRange.check(R.id.radioLast7Days);
			} else if (dateRange == DateRange.LAST_30_DAYS) {
				rgDateRange.check(R.id.radioLast30Days);
			} else if (dateRange == DateRange.LAST_90_DAYS) {
				rgDateRange.check(R.id.radioLast90Days);
			} else if (dateRange == DateRange.ALL_TIME) {
				rgDateRange.check(R.id.radioAll);
			}
			// Non-premium users still see the all-time option, with a premium-only note appended
			// to its label.
			if (!premium) {
				String dateRangeAllText = getString(DateRange.ALL_TIME.labelRes) + " (" + getString(R.string.general_premium_only) + ")";
				RadioButton rbDateRangeAll = dialogView.findViewById(R.id.radioAll);
				rbDateRangeAll.setText(dateRangeAllText);
			}
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setPositiveButton(getResources().getString(R.string.general_ok), (di, i) -> onDateRangeSelected(rgDateRange, premium, di, i));
			dialog.setNegativeButton(getResources().getString(R.string.general_cancel), (di, i) -> onDialogCancel(di, i));
			dialog.setTitle(getResources().getString(R.string.stats_date_range_title));
			dialog.setView(dialogView);
			AlertDialog messageWindow = dialog.create();
			messageWindow.show();

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void onDateRangeSelected(RadioGroup rgDateRange, boolean premium, DialogInterface dialog, int which) {
		DateRange dateRange = null;
		int checkedId = rgDateRange.getCheckedRadioButtonId();
		if (checkedId == R.id.radioLast7Days) {
			dateRange = DateRange.LAST_7_DAYS;
		} else if (checkedId == R.id.radioLast30Days) {
			dateRange = DateRange.LAST_30_DAYS;
		} else if (checkedId == R.id.radioLast90Days) {
			dateRange = DateRange.LAST_90_DAYS;
		} else if (checkedId == R.id.radioAll) {
			// All time without premium opens the upgrade screen and leaves dateRange null, so the
			// saved range stays as it was.
			if (premium) {
				dateRange = DateRange.ALL_TIME;
			} else {
				startActivity(new Intent(getActivity(), UpgradeActivity.class));
			}
		}
		if (dateRange != null) {
			// The cache is cleared after saving so the reload reads the new range; invalidating
			// the menu reruns onCreateOptionsMenu to retitle the range item.
			StatisticsPrefs.setRangeAndAdjustGroupBy(getContext(), dateRange);
			StatisticsCache.getInstance().clear();
			getActivity().invalidateOptionsMenu();
			refreshStats();
		}
	}

	private void refreshStats() {
		// A loaded cache needs nothing beyond showing the tabs; otherwise the loading panel stays
		// up until the background load calls back.
		if (StatisticsCache.getInstance().isLoaded()) {
			showLoading(false);
		} else {
			showLoading(true);
			StatisticsCache.getInstance().reload(getContext(), new AppUtils.ActionCallback() {
				@Override
				public void onAction() {
					// The callback arrives on the load thread, possibly after the fragment left
					// its activity, so it returns early then and otherwise posts the pager refresh
					// to the UI thread.
					if (getActivity() == null || !isAdded() || isDetached()) {
						return;
					}
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pagerAdapter.notifyDataSetChanged();
							showLoading(false);
						}
					});
				}
			});
		}
	}
		
	private void showLoading(boolean showLoading) {
		// Swaps the tabs, separator and pager for the loading panel and back; getView() must be
		// non-null here.
		getView().findViewById(R.id.tabLayout).setVisibility(showLoading ? View.GONE : View.VISIBLE);
		getView().findViewById(R.id.tabSeparator).setVisibility(showLoading ? View.GONE : View.VISIBLE);
		getView().findViewById(R.id.viewPager).setVisibility(showLoading ? View.GONE : View.VISIBLE);
		getView().findViewById(R.id.layoutLoading).setVisibility(showLoading ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Sets the statistics title and clears any action bar subtitle, then refreshes, which
		// reloads whenever the cache has been cleared.
		getActivity().setTitle(getResources().getString(R.string.stats_title));
		((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(null);
		refreshStats();
	}

}
