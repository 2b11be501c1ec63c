/*
 * Shows a WebView page that lists scales with their interval spelling, step names and a notation
 * image. Without a modesFrom argument it lists the fixed top-level scales and links those that
 * have modes. With one, it lists the modes of the scale whose key matches. getModeKey produces the
 * keys used in link URLs, image file names and that lookup, so they round-trip. ScaleLinkClient
 * handles the page's links: link_to_ opens another instance of this fragment on the back stack,
 * and play_sound_ plays the indexed row from C4.
 */
package app.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calrilia.musictheory.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import piano.SoundPlayer;
import app.theory.Pitch;
import app.theory.Scale;
import app.theory.Scales;
import app.ui.AppUtils;
import app.ui2.Analytics;

public class ScaleModesFragment extends Fragment {
    /**
     * Key of the scale whose modes are shown, or null for the top-level list; it is read from the
     * arguments on first creation and from saved state afterwards.
     */
    private String modesFrom;
    /**
     * Order matters: row indexes on the top-level page and in play_sound_ links refer to positions
     * in this array.
     */
    private static final Scale[] scales = new Scale[] {
        Scales.major, Scales.majorModes.get(5),
        Scales.harmonicMinor, Scales.melodicMinor,
        Scales.majorPentatonic, Scales.majorPentatonicModes.get(4),
        Scales.neapolitan, Scales.neapolitanMinor, Scales.harmonicMajor,
        Scales.doubleHarmonic, Scales.wholeTone, Scales.wholeToneHalfTone,
        Scales.hungarian
    };

    private String getTitle(Scale scale) {
        if (scale == null) {
            return "Musical Scales";
        }
        else {
            return scale.getLongName(getContext()) + " Modes";
        }
    }

    /**
     * Linear search by mode key; an unknown key returns null just as a null key does, and the
     * top-level list and title are then used.
     */
    private Scale getSelectedScale() {
        if (modesFrom == null)
            return null;

        for(Scale scale : scales) {
            String modeKey = getModeKey(scale);

            if (modeKey.equals(modesFrom)) {
                return scale;
            }
        }

        return null;
    }

    private StringBuilder buildScaleRows(Scale selectedScale) {
        String ext = "";
        // The dark theme selects image files whose names end in "_dark".
        if (AppUtils.isDarkTheme(getContext())) {
            ext = "_dark";
        }
        List<Scale> modes = selectedScale == null ? Arrays.asList(scales) : Scales.modesByScale.get(selectedScale);
        StringBuilder scaleRows = new StringBuilder();

        for(int index = 0; index < modes.size(); index++)
        {
            Scale s = modes.get(index);
            String scaleRow = "<tr>"
                    + "<td><span class=\"scaletitle\">";
            if (selectedScale != null) {
                scaleRow += (index + 1) + ". ";
                scaleRow += s.getDisplayName(getContext());
            }
            else {
                scaleRow += s.getLongName(getContext());
            }
            scaleRow += "</span><br>"
                    + "<span class=\"scalestruct\">" + s.getIntervalSpelling()
                    + "<br>" + s.getStepNames() + "<br>"
                    + "</span><br>";

            // Only top-level rows whose scale has modes get this link, and its href carries that
            // scale's mode key.
            if (selectedScale == null && Scales.modesByScale.containsKey(s)) {
                String urlParam = getModeKey(s);
                scaleRow += "<a class=\"all_modes_link\" href=\"link_to_" + urlParam + "\">"
                         + " Show All Modes</a><br>";
            }
            // For a parent key K, the third mode gives K_mode3 and the file
            // library_scale_K_mode3_en_dark.png in the dark theme; top-level rows use the scale's
            // own key.
            String name = selectedScale == null ? getModeKey(s) : getModeKey(selectedScale) + "_mode" + (index + 1);

            // The zero-based row index, which ScaleLinkClient resolves against the same list this
            // loop iterates.
            scaleRow += "<a href=\"play_sound_" + index + "\">"
                    + "<img class=\"notation_img\" src=\"library_scale_"
                    + name + "_en"
                    + ext + ".png\">"
                    + "</a></td>"
                    + "</tr>";

            scaleRows.append(scaleRow);
        }

        return scaleRows;
    }

    private String loadTemplate() {
        StringBuilder html = new StringBuilder();
        BufferedReader reader = null;
        try {
            String fileName = "library/" + "library_scales.html";
            reader = new BufferedReader(
                    new InputStreamReader(getContext().getAssets().open(fileName), "UTF-8"));

            String line;

            // Lines are joined without newline characters; on an IOException the error is recorded
            // and whatever was read so far, possibly nothing, is returned.
            while ((line = reader.readLine()) != null) {
                html.append(line);
            }
        } catch (IOException e) {
            Analytics.getInstance(getContext()).recordException(e);
        } finally {
            // Closes the reader whether or not reading failed; a failure to close is only
            // recorded.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Analytics.getInstance(getContext()).recordException(e);
                }
            }
        }

        return html.toString();
    }

    /**
     * Each call pushes a new instance onto the back stack, so Back returns to the page that held
     * the link.
     */
    public static void show(FragmentActivity activity, String modesFrom) {
        Fragment fragment = new ScaleModesFragment();

        Bundle args = new Bundle();
        args.putString("PARAM_MODES_FROM", modesFrom);
        fragment.setArguments(args);

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_fragment, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private class ScaleLinkClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading (WebView view, String url) {
            // the offsets skip "/link_to_" and "/play_sound_" after the last slash
            if (url.contains("link_to_")) {
                int pos = url.lastIndexOf("/");
                String modesFrom = url.substring(pos + 9);
                ScaleModesFragment.show(getActivity(), modesFrom);
                return true;
            }
            else if (url.contains("play_sound_"))
            {
                int pos = url.lastIndexOf("/");
                String index = url.substring(pos + 12);
                int scaleIndex = Integer.parseInt(index);
                Scale scale;

                // The index refers to the list buildScaleRows iterated: the scales array for the
                // top-level page, otherwise the modes of the selected scale.
                if (modesFrom == null) {
                    scale = scales[scaleIndex];
                }
                else {
                    Scale selectedScale = getSelectedScale();
                    scale = Scales.modesByScale.get(selectedScale).get(scaleIndex);
                }

                SoundPlayer player = SoundPlayer.getInstance(getContext());
                // Playback always starts at C4.
                List<Pitch> pitches = scale.getNotes(Pitch.C4, false);
                player.playNotes(0, pitches, 100);
                player.setOnFinished(null, 0);

                return true;
            }
            else {
                // Any other URL is left for the WebView to load itself.
                return false;
            }
        }
    }

    /**
     * The two modes that also appear in the top-level array get fixed keys; every other scale uses
     * its own key.
     */
    public String getModeKey(Scale mode) {
        if (mode.equals(Scales.majorModes.get(5)))
            return "major_mode6";
        else if (mode.equals(Scales.majorPentatonicModes.get(4)))
            return "major_pentatonic_mode5";
        else
            return mode.getKey();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Saved state takes precedence on recreation, where onSaveInstanceState stored modesFrom
        // under the same key.
        if (savedInstanceState == null) {
            modesFrom = getArguments().getString("PARAM_MODES_FROM");
        }
        else {
            modesFrom = savedInstanceState.getString("PARAM_MODES_FROM");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.library_webview_fragment, container, false);
        WebView webView = v.findViewById(R.id.web_view);
        webView.setWebViewClient(new ScaleLinkClient());
        // The page is rebuilt from assets on every onCreateView and is not served from the cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        String html = loadTemplate();
        Scale scale = getSelectedScale();
        String scaleRows = buildScaleRows(scale).toString();

        html = html.replace("[[SCALES]]", scaleRows);
        html = html.replace("[[TITLE]]", getTitle(scale));
        // The theme is applied to the finished HTML, after both placeholders are filled.
        String text = AppUtils.applyTheme(getContext(), html, false);

        // Using the asset folder as the base URL lets the relative image sources and link hrefs
        // resolve under library/.
        webView.loadDataWithBaseURL("file:///android_asset/library/",
                text, "text/html", "utf-8", null);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, not only when the fragment is first created.
        Analytics.getInstance(getContext()).logScreenView("LibraryScalesFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("PARAM_MODES_FROM", modesFrom);
    }
}
