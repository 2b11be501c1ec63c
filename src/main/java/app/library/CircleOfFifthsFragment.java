/*
 * Shows a fixed circle-of-fifths layout as a library screen; on each resume it sets the title and
 * logs a screen view, and it empties the options menu.
 */
package app.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calrilia.musictheory.R;

import java.util.LinkedHashMap;
import java.util.Map;

import app.ui2.Analytics;

public final class CircleOfFifthsFragment extends Fragment {

	public CircleOfFifthsFragment() {
		super();
		this.views = new LinkedHashMap<Integer, View>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes any items the host put in the menu while this screen is shown.
		menu.clear();
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.library_circle_of_fifths_fragment, container, false);
	}

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getContext()).logScreenView("LibraryCircleOfFifthsFragment");
		requireActivity().setTitle("Circle of Fifths");
    }

	/**
	 * Public map of views keyed by integer, kept in insertion order. It is created in the
	 * constructor and emptied in onDestroyView, so it holds no views from a destroyed hierarchy.
	 */
	public Map<Integer, View> views;


	public void clearViews() {
		this.views.clear();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearViews();
	}
}
