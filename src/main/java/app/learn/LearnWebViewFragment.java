/*
 * Shows one text lesson as HTML read from the app's assets in a WebView. The file base name, topic
 * and lesson index come from the arguments on first creation and from saved state afterwards. The
 * index is resolved to the Lesson whose name and title feed analytics and the action bar.
 * onCreateView reads the best matching localized file, swaps in the user's note naming, applies
 * the app theme, and loads the result with the assets learn folder as base, so relative references
 * inside the page resolve there.
 */
package app.learn;

import app.settings.AppLanguage;
import app.settings.SettingsFragment;
import app.theory.NoteNaming;
import app.ui.AppUtils;
import app.ui2.Analytics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calrilia.musictheory.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class LearnWebViewFragment extends Fragment {

	/**
	 * Asset base name, without the locale suffix or extension.
	 */
	private String fileName;
	private LessonRegistry.Level topic;
	private LessonRegistry.Lesson lesson;
	private int lessonIndex;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (savedInstanceState == null) {
			fileName = getArguments().getString("SAVED_INSTANCE_FILENAME");
			topic = (LessonRegistry.Level)getArguments().getSerializable("SAVED_INSTANCE_LEARN_TOPIC");
			lessonIndex = getArguments().getInt("SAVED_INSTANCE_LEARN_LESSON_ID");
		} else {
			fileName = savedInstanceState.getString("SAVED_INSTANCE_FILENAME");
			topic = (LessonRegistry.Level)savedInstanceState.getSerializable("SAVED_INSTANCE_LEARN_TOPIC");
			lessonIndex = savedInstanceState.getInt("SAVED_INSTANCE_LEARN_LESSON_ID");
		}
		// An index outside the topic's lesson list throws here.
		lesson = LessonRegistry.LEVEL_LESSONS.get(topic).get(lessonIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.learn_webview_fragment, container, false);
		WebView webView = v.findViewById(R.id.web_view);
		WebSettings webSettings = webView.getSettings();
		// LOAD_NO_CACHE keeps the page from being served out of the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		StringBuilder html = loadLessonHtml();
		String content = applyNoteSystem(html.toString());
		webView.loadDataWithBaseURL("file:///android_asset/learn/", AppUtils.applyTheme(getContext(), content, true), "text/html",
				"utf-8", null);

		return v;
	}

	/**
	 * For locale fr_CA and base name "name" it tries learn/name_fr-CA.html, then
	 * learn/name_fr.html, then learn/name_en.html. Lines are appended without separators, since
	 * readLine drops line ends.
	 */
	private StringBuilder loadLessonHtml() {
		Locale locale = AppLanguage.INSTANCE.getCurrentLocale();
		// Try language-country first, then language only, then English
		String[] locales = {locale.getLanguage() + "-" + locale.getCountry(), locale.getLanguage(), "en"};
		StringBuilder stringBuilder = new StringBuilder();
		boolean found = false;
		for (int i=0; i < locales.length; i++) {
			String localeCode = locales[i];
			BufferedReader in = null;
			String lessonHtmlFile = fileName + "_" + localeCode + ".html";
			try {
				in = new BufferedReader(new InputStreamReader(getContext().getAssets().open("learn/" + lessonHtmlFile), "UTF-8"));
				// found is set as soon as open succeeds, so a read error partway through still
				// ends the search and returns the text read so far.
				found = true;
				String line;
				while ((line = in.readLine()) != null) {
					stringBuilder.append(line);
				}
			} catch (FileNotFoundException ignored) {
			} catch (IOException e) {
				// The FileNotFoundException catch must come first because it is the more specific
				// type; it lets a missing file fall through silently to the next locale. Any other
				// read error is recorded with the file name.
				Analytics.getInstance(getContext()).recordException(new Exception(lessonHtmlFile, e));
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						Analytics.getInstance(getContext()).recordException(e);
					}
				}
			}
			// Once a file was opened, stop trying other locales
			if (found) {
				break;
			}
		}
		// When no locale matched, the empty builder is returned and the WebView shows an empty
		// page.
		if (!found) {
			Analytics.getInstance(getContext()).recordException(new Exception("Learn " + fileName + " not found"));
		}
		return stringBuilder;
	}

	public void onResume() {
		super.onResume();
		Analytics.getInstance(getContext()).logScreenView("LearnWebViewFragment_" + topic.getKey() + "-" + lesson.name);
		getActivity().setTitle(topic.getTitle(getContext()));
		AppCompatActivity activity = (AppCompatActivity)getActivity();
		// The action bar shows the lesson's title resource, while the activity title is the topic
		// name.
		activity.getSupportActionBar().setTitle(lesson.titleRes);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("SAVED_INSTANCE_FILENAME", fileName);
		outState.putSerializable("SAVED_INSTANCE_LEARN_TOPIC", topic);
		outState.putInt("SAVED_INSTANCE_LEARN_LESSON_ID", lessonIndex);
	}

	private String applyNoteSystem(String content) {
		NoteNaming noteNaming = SettingsFragment.getNoteNames(getContext());
		// Solfege naming uses the letter-name variant of the lesson content
		if (noteNaming == NoteNaming.DoReMiFaSoLaSi || noteNaming == NoteNaming.DoReMiFaSoLaTi) {
			noteNaming = NoteNaming.CDEFGAB;
		}
		// Every placeholder occurrence becomes the lowercased enum name, so CDEFGAB yields
		// "cdefgab".
		return content.replace("[NOTESYSTEM_BH]", noteNaming.name().toLowerCase());
	}
}
