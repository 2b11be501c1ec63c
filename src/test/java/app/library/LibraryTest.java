/*
 * Opens the Library from the home screen, taps one of its five rows, and checks that page. The
 * pages are the clef images and names, the chord spelling list, the scales web page with its play
 * and link anchors, the scale generator's spinners and staff, and the circle of fifths. Sound is
 * checked through a ShadowAudioTrack listener, registered before and removed after each test,
 * which collects every buffer written. assertPlayed waits for those buffers and compares them with
 * buffers from playing the same MIDI notes directly. drawn() flattens a NotationView into note
 * names to compare with expected spellings.
 */
package app.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrilia.musictheory.MainActivity;
import com.calrilia.musictheory.R;
import com.calrilia.notationlib.NotationView;
import com.calrilia.notationlib.NoteColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowWebView;

import app.notation.element.ChordElement;
import app.notation.element.NoteElement;
import app.notation.element.NotationElement;
import app.sound.SoundManager;
import app.theory.Clef;
import testsupport.AppSteps;

/** The Library list from the home screen and its five pages. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Synchronized because buffers are added while the test thread polls, copies and clears the
     * list.
     */
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data);
    private MainActivity activity;

    @Before
    public void listen() {
        // The listener is registered statically, so stop() must remove it or it would go on
        // collecting in later tests.
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void stop() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    private void idleAndLayout() {
        AppSteps.idle();
        // A 720×1280 layout gives the views sizes, so the library list has its five children and
        // the staves are measured.
        AppSteps.layout(activity, 720, 1280);
    }

    /** Home screen, Library button, then a tap on the list's row. */
    private void openRow(int row) {
        // Each call builds a new activity, so one test can open several rows from a fresh home
        // screen.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppSteps.idle();
        activity.findViewById(R.id.buttonLibrary).performClick();
        idleAndLayout();
        ListView list = activity.findViewById(R.id.library_list);
        assertEquals(5, list.getChildCount());
        // The row's child view is passed together with its position, used as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
        idleAndLayout();
    }

    /** Waits for the tones the player sends to AudioTrack and compares them with the given MIDI notes' tones. */
    private void assertPlayed(int... midi) throws InterruptedException {
        // Waits up to 60 × 50 ms = 3 s for one buffer per note. The extra 150 ms lets surplus
        // buffers arrive, so that they fail the size check.
        for (int i = 0; i < 60 && written.size() < midi.length; i++) Thread.sleep(50);
        Thread.sleep(150);
        List<byte[]> played = new ArrayList<>(written);
        written.clear();
        // The same notes are played directly through SoundManager. Each buffer the page produced
        // must equal the reference buffer at the same index.
        for (int m : midi) SoundManager.playSound(SoundManager.loadSound(activity, m));
        assertEquals(midi.length, played.size());
        for (int i = 0; i < midi.length; i++) assertArrayEquals("note " + i, written.get(i), played.get(i));
        written.clear();
    }

    private static String drawn(NotationView view) {
        // Notes inside chords are added one by one, so a triad reads like "C4 E4 G4".
        StringBuilder s = new StringBuilder();
        for (NoteColumn column : view.notation.columns)
            for (NotationElement e : column.items) {
                if (e instanceof NoteElement) s.append(((NoteElement) e).noteData).append(' ');
                if (e instanceof ChordElement) for (NoteElement n : ((ChordElement) e).notes) s.append(n.noteData).append(' ');
            }
        return s.toString().trim();
    }

    @Test
    public void clefsAndCircleOfFifths() {
        openRow(0);
        ViewGroup container = activity.findViewById(R.id.layoutClefsContainer);
        List<String> texts = new ArrayList<>();
        int images = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ImageView) {
                images++;
                assertTrue(((ImageView) child).getDrawable().getIntrinsicWidth() > 0);
            } else {
                texts.add(((TextView) child).getText().toString());
            }
        }
        assertEquals(10, images);
        assertEquals(R.drawable.library_clef_notes_only_lines_treble, firstClefImage());
        for (Clef clef : new Clef[]{Clef.TREBLE, Clef.FRENCH_VIOLIN, Clef.BASS, Clef.BARITONE_F, Clef.SUBBASS,
                Clef.ALTO, Clef.TENOR, Clef.SOPRANO, Clef.MEZZO_SOPRANO, Clef.BARITONE_C})
            assertTrue(clef.getName(activity), texts.contains(clef.getName(activity)));

        // Row 4 opens in a new activity and must show the circle of fifths fragment under its
        // title.
        openRow(4);
        assertEquals("Circle of Fifths", activity.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof CircleOfFifthsFragment);
    }

    /**
     * Returns the resource the first ImageView's drawable was created from, or 0 when the
     * container holds no image.
     */
    private int firstClefImage() {
        ViewGroup container = activity.findViewById(R.id.layoutClefsContainer);
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof ImageView)
                return shadowOf(((ImageView) container.getChildAt(i)).getDrawable()).getCreatedFromResId();
        return 0;
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsFullClefImages() {
        openRow(0);
        // On an sw600dp screen the first clef image is the full treble variant instead.
        assertEquals(R.drawable.library_clef_notes_treble, firstClefImage());
    }

    @Test
    public void chordSpellingsAreDrawn() {
        openRow(1);
        ListView list = activity.findViewById(R.id.chordsList);
        // The 14 rows include caption rows such as "Triads" at 0, so the first chord is row 1. A
        // minor triad is spelled with E4FLAT.
        assertEquals(14, list.getCount());
        assertEquals("Triads", ((TextView) list.getChildAt(0).findViewById(R.id.caption)).getText().toString());
        View major = list.getChildAt(1);
        assertEquals("Major", ((TextView) major.findViewById(R.id.chordName)).getText().toString());
        assertEquals("(1, 3, 5)", ((TextView) major.findViewById(R.id.chordStruct)).getText().toString());
        assertEquals("C4 E4 G4", drawn(major.findViewById(R.id.notationView)));
        View minor = list.getChildAt(2);
        assertEquals("C4 E4FLAT G4", drawn(minor.findViewById(R.id.notationView)));
        // The whole window is drawn into a bitmap, which runs the notation drawing code; the test
        // passes if nothing throws.
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Fails if any "[[" or "[STYLE]" placeholder is left. Every img src must open under library/
     * both as given and with "_dark" before ".png".
     */
    private ShadowWebView.LoadDataWithBaseURL page() throws Exception {
        WebView webView = activity.findViewById(R.id.web_view);
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertFalse(load.data.contains("[["));
        assertFalse(load.data.contains("[STYLE]"));
        Matcher img = Pattern.compile("src=\"([^\"]+)\"").matcher(load.data);
        while (img.find()) {
            activity.getAssets().open("library/" + img.group(1)).close();
            activity.getAssets().open("library/" + img.group(1).replace(".png", "_dark.png")).close();
        }
        return load;
    }

    /**
     * Clears the collected audio so that only sound from this tap counts. It then hands the link,
     * as an asset URL, to the page's WebViewClient; true means the client handled it.
     */
    private boolean tap(String link) {
        WebView webView = activity.findViewById(R.id.web_view);
        written.clear();
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/library/" + link);
    }

    @Test
    public void scalesPageFillsAndPlays() throws Exception {
        // The page loads with the library asset folder as its base URL. It has play links 0–12 but
        // no 13, and a link to the major modes but none to the whole-tone scale.
        openRow(2);
        ShadowWebView.LoadDataWithBaseURL load = page();
        assertEquals("file:///android_asset/library/", load.baseUrl);
        assertTrue(load.data.contains("<h2>Musical Scales</h2>"));
        assertTrue(load.data.contains("href=\"play_sound_12\""));
        assertFalse(load.data.contains("play_sound_13"));
        assertTrue(load.data.contains("href=\"link_to_major\""));
        assertFalse(load.data.contains("link_to_wholetone"));

        // play_sound_0 must produce MIDI 60–71 on the white keys, the C major scale from middle C.
        assertTrue(tap("play_sound_0"));
        assertPlayed(60, 62, 64, 65, 67, 69, 71);

        // The major-modes page has no play_sound_7. Its play_sound_5 plays the steps 2, 1, 2, 2,
        // 1, 2 from MIDI 60.
        assertTrue(tap("link_to_major"));
        idleAndLayout();
        load = page();
        assertTrue(load.data.contains("library_scale_major_mode7_en.png"));
        assertFalse(load.data.contains("play_sound_7"));
        assertTrue(tap("play_sound_5"));
        assertPlayed(60, 62, 63, 65, 67, 68, 70);
    }

    @Test
    public void generatorDrawsAndPlaysTheScale() throws Exception {
        // By default the generator draws C5 to B5. After the three spinner changes the staff shows
        // A2 to G3, and Play must sound MIDI 45–55, the same pitches.
        openRow(3);
        Spinner type = activity.findViewById(R.id.scaleTypeSpinner);
        Spinner mode = activity.findViewById(R.id.scaleModeSpinner);
        NotationView staff = activity.findViewById(R.id.notationView);
        assertEquals("C5 D5 E5 F5 G5 A5 B5", drawn(staff));

        mode.setSelection(5);
        ((Spinner) activity.findViewById(R.id.scaleBaseNoteSpinner)).setSelection(16);
        ((Spinner) activity.findViewById(R.id.scaleClefSpinner)).setSelection(1);
        idleAndLayout();
        assertEquals("A2 B2 C3 D3 E3 F3 G3", drawn(staff));
        // Clears buffers from earlier work, so that only the Play button's notes are compared.
        written.clear();
        activity.findViewById(R.id.btnPlay).performClick();
        assertPlayed(45, 47, 48, 50, 52, 53, 55);

        // With this scale type selected the mode spinner is disabled, and the staff shows six
        // notes.
        type.setSelection(10);
        idleAndLayout();
        assertFalse(mode.isEnabled());
        assertEquals("A2 B2 C3SHARP D3SHARP F3 G3", drawn(staff));
    }
}
