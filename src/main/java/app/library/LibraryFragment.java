/*
 * Shows the library's top-level menu and opens the chosen section. Each onResume sets the title,
 * clears the subtitle and rebuilds the list with populateList, whose item order defines the
 * positions that openSection switches on. A click passes its position to openSection. openSection
 * either shows the scale modes screen directly, or replaces the main fragment container with a new
 * section fragment and adds the change to the back stack.
 */
package app.library;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrilia.musictheory.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui2.Analytics;

public class LibraryFragment extends Fragment {

    /**
     * Resolves both string resource ids to text and stores them under LibraryListAdapter's keys,
     * which are the only keys its getView reads.
     */
    private void addListItem(List<Map<String, Object>> list, int title, int subtitle) {
        Resources resources = getActivity().getResources();
        String titleStr = resources.getString(title);
        String subtitleStr = resources.getString(subtitle);

        Map<String, Object> item = new HashMap<String, Object>();
        item.put(LibraryListAdapter.DATA_KEY_TITLE, titleStr);
        item.put(LibraryListAdapter.DATA_KEY_SUBTITLE, subtitleStr);
        list.add(item);
    }

    private void populateList() {

        // Order matters: position 0 is clefs, 1 chords, 2 scales, 3 scale generator and 4 circle
        // of fifths, matching the cases in openSection.
        final List<Map<String, Object>> listItems = new ArrayList<>();
        addListItem(listItems, R.string.library_list_clefs, R.string.library_list_clefs_descr);
        addListItem(listItems, R.string.library_list_chords, R.string.library_list_chords_descr);
        addListItem(listItems, R.string.library_list_scales, R.string.library_list_scales_descr);
        addListItem(listItems, R.string.library_list_scalegen, R.string.library_list_scalegen_descr);
        addListItem(listItems, R.string.library_list_circleoffifth, R.string.library_list_circleoffifth_descr);

        final LibraryListAdapter libraryListAdapter = new LibraryListAdapter(getActivity(), listItems);
        // Uses getView, so this only works once onCreateView has returned a view; calling it from
        // onResume meets that condition.
        ListView listView = getView().findViewById(R.id.library_list);
        listView.setAdapter(libraryListAdapter);
        listView.setOnItemClickListener(this::handleItemClick);
        getActivity().invalidateOptionsMenu();
    }

    public void openSection(int position) {

        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new ClefsFragment();
                break;
            case 1:
                fragment = new LibraryChordsFragment();
                break;
            case 2:
                // Scales are shown through ScaleModesFragment.show instead, so this case returns
                // before the transaction below.
                ScaleModesFragment.show(getActivity(), null);
                return;
            case 3:
                fragment = new ScaleGeneratorFragment();
                break;
            case 4:
                fragment = new CircleOfFifthsFragment();
                break;
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out whatever is in the main container, and addToBackStack lets Back return
        // to this list.
        fragmentTransaction.replace(R.id.main_fragment, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getContext()).logScreenView("LibraryFragment");
        getActivity().setTitle("Library");
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(null);
        // Runs on every resume, so returning from a section creates a new adapter and click
        // listener.
        populateList();
    }

    private void handleItemClick(AdapterView parent, View view, int position, long id) {
        openSection(position);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.library_fragment, container, false);
    }
}
