/*
 * Builds a scrolling reference page of musical clefs entirely in code. onCreateView inflates a
 * layout, finds its container and appends a header and an intro text. Then, for each clef family,
 * it adds a heading with an explanation, followed by each clef's name and image. addHeading and
 * addClef append views to the container field, so they can only run after onCreateView has set it,
 * and the order of the calls is the order on screen. Images come from clefImageRes, which picks a
 * lines-only drawable on phones and the full drawable on tablets.
 */
package app.library;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrilia.musictheory.R;

import app.theory.Clef;
import app.ui.AppUtils;
import app.ui2.Analytics;

public class ClefsFragment extends Fragment {

    /**
     * Vertical target for all generated views; it is set in onCreateView before any add method
     * runs.
     */
    private LinearLayout container;

    private void addClef(Clef clef) {

        // A top margin of 13dp separates each clef name from the image above it; it is converted
        // to pixels for the current screen density.
        final int marginDp = 13;
        int margin = AppUtils.dpToPx(marginDp, getContext());

        TextView clefName = new TextView(getContext());
        clefName.setText(clef.getName(getContext()));
        clefName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        clefName.setTypeface(clefName.getTypeface(), Typeface.BOLD);
        clefName.setTextColor(getResources().getColor(R.color.mytextcolorblackwhite));
        // applyMargins replaces the view's layout params with wrap-content LinearLayout params
        // that carry only this top margin.
        applyMargins(clefName, 0, margin, 0, 0);
        container.addView(clefName);

        addClefImage(clef);
    }

    private void addClefImage(Clef clef) {
        ImageView clefImage = new ImageView(getContext());
        // On phones (not tablets) the lines-only variant is chosen, so the same clef maps to a
        // different drawable depending on device class.
        clefImage.setImageResource(clefImageRes(clef, !AppUtils.isTablet(getContext())));
        clefImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Together with FIT_CENTER, adjustViewBounds lets the image keep its aspect ratio when the
        // container scales it.
        clefImage.setAdjustViewBounds(true);
        container.addView(clefImage);
    }

    private void addHeading(String headingText, String infoText) {
        // A 15dp top margin goes above each heading, larger than the 13dp above clef names, so
        // family sections stand apart.
        final int marginDp = 15;
        int margin = AppUtils.dpToPx(marginDp, getContext());

        TextView heading = new TextView(getContext());
        heading.setText(headingText);
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        heading.setTextColor(getResources().getColor(R.color.mytextcolorblackwhite));
        applyMargins(heading, 0, margin, 0, 0);
        container.addView(heading);

        TextView info = new TextView(getContext());
        info.setText(infoText);
        info.setTextColor(getResources().getColor(R.color.mytextcolorblackwhite));
        // The info text keeps the default layout params, so it sits directly under the heading
        // with no margin.
        container.addView(info);
    }

    /**
     * Maps each supported clef to one of two drawables, chosen by onlyLines. A clef that is not in
     * this chain throws a RuntimeException, so any clef passed to addClef needs a branch here.
     */
    private static int clefImageRes(Clef clef, boolean onlyLines) {
        if (clef.equals(Clef.TREBLE)) {
            return onlyLines ? R.drawable.library_clef_notes_only_lines_treble :
                    R.drawable.library_clef_notes_treble;
        } else if (clef.equals(Clef.FRENCH_VIOLIN)) {
            return onlyLines ? R.drawable.library_clef_notes_only_lines_french_violin :
                    R.drawable.library_clef_notes_french_violin;
        } else if (clef.equals(Clef.BARITONE_F)) {
            return onlyLines ? R.drawable.library_clef_notes_only_lines_baritone_f :
                    R.drawable.library_clef_notes_baritone_f;
        } else if (clef.equals(Clef.BASS)) {
            return onlyLines ? R.drawable.library_clef_notes_only_lines_bass :
                    R.drawable.library_clef_notes_bass;
        } else if (clef.equals(Clef.SUBBASS)) {
            return onlyLines ? R.drawable.library_clef_notes_only_lines_subbass :
                    R.drawable.library_clef_notes_subbass;
        } else if (clef.equals(Clef.SOPRANO)) {
            return onlyLines ? R.drawable.library_clef_notes_only_lines_soprano :
                    R.drawable.library_clef_notes_soprano;
        } else if (clef.equals(Clef.MEZZO_SOPRANO)) {
            return onlyLines ? R.drawable.library_clef_notes_only_lines_mezzo_soprano :
                    R.drawable.library_clef_notes_mezzo_soprano;
        } else if (clef.equals(Clef.ALTO)) {
            return onlyLines ? R.drawable.library_clef_notes_only_lines_alto :
                    R.drawable.library_clef_notes_alto;
        } else if (clef.equals(Clef.TENOR)) {
            return onlyLines ? R.drawable.library_clef_notes_only_lines_tenor :
                    R.drawable.library_clef_notes_tenor;
        } else if (clef.equals(Clef.BARITONE_C)) {
            return onlyLines ? R.drawable.library_clef_notes_only_lines_baritone_c :
                    R.drawable.library_clef_notes_baritone_c;
        } else {
            throw new RuntimeException();
        }
    }

    private void applyMargins(View view, int l, int t, int r, int b) {
        // LinearLayout params match the container's type, and LinearLayout.LayoutParams extends
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams p =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setMargins(l, t, r, b);
        view.setLayoutParams(p);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu, together with the onCreateOptionsMenu that clears the menu, removes
        // the host's menu items while this screen is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getContext()).logScreenView("LibraryClefsFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_clefs_fragment, container, false);
        // Stored in the field so that addHeading and addClef can append to it.
        this.container = view.findViewById(R.id.layoutClefsContainer);

        final int marginDp = 10;
        int marginPx = AppUtils.dpToPx(marginDp, getContext());

        TextView header = new TextView(getContext());
        header.setText("Musical Clefs");
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        header.setTextColor(getResources().getColor(R.color.mytextcolorblackwhite));
        // The header gets only a bottom margin of 10dp, which spaces it from the intro text.
        applyMargins(header, 0, 0, 0, marginPx);
        this.container.addView(header);

        TextView info = new TextView(getContext());
        info.setTextColor(getResources().getColor(R.color.mytextcolorblackwhite));
        info.setText("Musical clef is a symbol which indicates the pitch of notes written on the staff. " +
                "It defines one reference note (G, C or F) and assigns it to a specific line of staff.");
        this.container.addView(info);

        // Each heading is followed by the clefs of its family; reordering these calls reorders the
        // page.
        addHeading("G-clefs", "G-clefs has reference tone G4 placed on the line that goes through the curl of the clef.");
        addClef(Clef.TREBLE);
        addClef(Clef.FRENCH_VIOLIN);

        addHeading("F-clefs", "F-clefs has reference tone F3 placed on the line that goes between the two dots of the clef.");
        addClef(Clef.BASS);
        addClef(Clef.BARITONE_F);
        addClef(Clef.SUBBASS);

        addHeading("C-clefs", "C-clefs has reference tone C4 placed on the line that goes through the center of the clef.");
        addClef(Clef.ALTO);
        addClef(Clef.TENOR);
        addClef(Clef.SOPRANO);
        addClef(Clef.MEZZO_SOPRANO);
        addClef(Clef.BARITONE_C);

        return view;
    }
}
