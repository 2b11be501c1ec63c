/*
 * Supplies the chord library list. buildItems assembles an ordered list of item maps: captions
 * carry only a title, and chords also carry a Chord. onCreateView hands this list, with the root
 * pitch, to ChordsAdapter for a ListView. ChordsAdapter tells the two kinds apart by whether
 * DATA_KEY_CHORD is present, so the map keys set here decide each row's layout.
 */
package app.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calrilia.musictheory.R;

import app.theory.Chord;
import app.theory.ChordTypes;
import app.theory.Pitch;
import app.ui2.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryChordsFragment extends Fragment {


    /**
     * Root for every chord's notes; it is set to C4 in onCreate, before onCreateView builds the
     * adapter.
     */
    Pitch rootPitch;
    List<Map<String, Object>> items;

    /**
     * A caption item has no DATA_KEY_CHORD entry, which is what makes ChordsAdapter render it as a
     * heading row.
     */
    private void addCaption(String title) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put(ChordsAdapter.DATA_KEY_TITLE, title);
        items.add(item);
    }

    private void addChord(Chord chord, String title) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put(ChordsAdapter.DATA_KEY_TITLE, title);
        item.put(ChordsAdapter.DATA_KEY_CHORD, chord);
        items.add(item);
    }

    private void buildItems() {
        // A fresh list is made on each call, so recreating the view does not append duplicate
        // rows; items appear in the order they are added.
        items = new ArrayList<Map<String, Object>>();
        addCaption("Triads");
        addChord(ChordTypes.MAJOR, "Major");
        addChord(ChordTypes.MINOR, "Minor");
        addChord(ChordTypes.AUGMENTED, "Augmented");
        addChord(ChordTypes.DIMINISHED, "Diminished");

        addCaption("Sevenths");
        addChord(ChordTypes.MAJOR_SEVENTH, "Maj7");
        addChord(ChordTypes.DOMINANT_SEVENTH, "Dom7");
        addChord(ChordTypes.MINOR_SEVENTH, "Min7");
        addChord(ChordTypes.DIMINISHED_SEVENTH, "Dim7");
        addChord(ChordTypes.MINOR_MAJOR_SEVENTH_FLAT_FIVE, "mmaj7(b5)");
        addChord(ChordTypes.MINOR_MAJOR_SEVENTH, "Mmaj7");
        addChord(ChordTypes.SEVENTH_SHARP_FIVE, "7(#5)");
        addChord(ChordTypes.MAJOR_SEVENTH_SHARP_FIVE, "maj7(#5)");
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getContext()).logScreenView("LibraryChordsFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        rootPitch = Pitch.C4;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_chords_fragment, container, false);

        buildItems();
        // The adapter is given this list, so its rows come from the items built just above.
        ChordsAdapter chordsAdapter = new ChordsAdapter(getActivity(), rootPitch, items);
        ListView list = view.findViewById(R.id.chordsList);
        list.setAdapter(chordsAdapter);

        return view;
    }




}
