/*
 * Draws a horizontally scrolling piano of six octaves by scaling one bundled octave image to the
 * current octave width and tiling it, then lays pressed-key highlights and answer markers on top.
 * updateLayout must run before drawing: rebuildKeyboard fixes the octave width and scroll,
 * computeKeyLayout turns the per-mille key tables into pixel edges, and updateTextSizes derives
 * key width and label sizes. Touches are mapped to key codes counted from baseMidi. A press loads
 * the note's sound and feeds checkAnswer, which marks keys and hands pitches to the
 * TrainingAnswerTracker, and a release plays the sound. showAnswer, reset, saveState and
 * restoreState serve the AnswerView side of the exercise.
 */
package piano;

import app.settings.SettingsFragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import question.ArpeggioQuestion;
import question.ChordItem;
import question.ChordQuestion;
import question.IntervalElement;
import question.Question;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.exerciseactivity.pianoview.SmallScrollPianoView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.AppUtils;
import app.ui2.BitmapCache;
import app.theory.Pitch;
import exercise2.ExerciseFragment;

import exercise.ui.AnswerView;
import exercise.ui.TrainingAnswerTracker;

@SuppressWarnings("unchecked")
public class PianoView extends View implements AnswerView {

	/**
	 * Markers to draw, keyed by the note number passed to markKey; saved and restored as a whole
	 * with the view state.
	 */
	private HashMap<Integer, KeyMark> coloredKeys;

	/**
	 * Pixel height of the text "00" at the label size, set by updateTextSizes and used to size and
	 * center marker labels.
	 */
	private int textHeight;
	/**
	 * Set on the first key press; from then on onSizeChanged keeps the scroll position instead of
	 * re-centering.
	 */
	public boolean keyPressed;
	
	/**
	 * Right edges of the first six white keys in thousandths of the octave width; the seventh (H)
	 * ends at octaveWidth. With octaveWidth 600 the C key ends at 86.
	 */
	public static final int[] WHITE_KEY_X = {
		//C,D,E,F,G,A
		144, 285, 428, 570, 711, 854  
	};
	/**
	 * Left and right edges, in thousandths of the octave width, of the five black keys taken in
	 * pairs: entries 0 and 1 are Cis, entries 8 and 9 are Ais.
	 */
	public static final float[] BLACK_KEY_X = {
		//Cis,dis,fis,gis,ais
		82, 168, 250, 336, 497, 584, 660, 746, 826, 912
	};

	/**
	 * One marker on a key: fill color, optional label drawn in labelColor, and shape. Serializable
	 * so coloredKeys can go into the saved state.
	 */
	public static class KeyMark implements Serializable {
		int color;
		String label;
		MarkerShape shape;
		int labelColor = Color.BLACK;
	}
	/**
	 * A circle, or a triangle with its apex pointing up, right or left.
	 */
	public enum MarkerShape {
		FULL_CIRCLE, TRIANGLE, TRIANGLE_RIGHT, TRIANGLE_LEFT
	}

	private Bitmap pianoImage;
	private Bitmap oneOctaveBitmap; // bitmap with 1 octave scaled down to the
									// size of 1 octave
	private int keyboardOffset, endPadding; // x position where the first octave
											// starts, and space after the last
											// key
	private int contentWidth, keyWidth, octaveWidth, maxScroll;
	/**
	 * Y where black keys end, 61.8 percent of the view height. Touches above it are tested against
	 * black keys first; markers on black keys sit just above it.
	 */
	private int blackKeyTop;
	/**
	 * Pixel versions of the two key tables for the current octaveWidth; blackKeyHitX is blackKeyX
	 * widened by 5 thousandths on each side for touch hit testing.
	 */
	private int[] whiteKeyEdges, blackKeyX, blackKeyHitX;
	private int baseMidi; // midi note number for the first key
	private float pendingScrollRatio; // scroll ratio from restored state,
										// applied on the next layout

	private final Paint highlightPaint = new Paint();

	private final Paint markerPaint = new Paint();

	private final Paint labelPaint = new Paint();
	private final Paint octaveLabelPaint = new Paint();
	private static final Paint scalePaint = new Paint();
	private static final Rect measureRect = new Rect();
	/**
	 * Shared by every PianoView; onDraw reuses srcRect and dstRect on each frame instead of
	 * allocating.
	 */
	private static final Rect srcRect = new Rect();
	private static final Rect dstRect = new Rect();
	private static final Paint blitPaint = new Paint();

	/**
	 * Active touches: pointer id to the key code it pressed, counted from baseMidi. Entries are
	 * added on down, removed on up, and all dropped on cancel; onDraw highlights each one.
	 */
	Map<Integer, Integer> pressedPointers = Collections
			.synchronizedMap(new HashMap<Integer, Integer>());
	/**
	 * Must be set before the first size change, because scrollToPosition reports every new ratio
	 * to it.
	 */
	private SmallScrollPianoView smallScrollPiano;
	public ExerciseFragment exercise;
	/**
	 * Receives answers from checkAnswer; markKey reads isOrdered from it, so it must be set before
	 * any key is marked.
	 */
	TrainingAnswerTracker answerHelper;

	private final int CORRECT_COLOR = Color.GREEN;
	private final int WRONG_COLOR = Color.RED;
	private final int HINT_COLOR = Color.YELLOW;
	private boolean drawn;
	private SoundPlayer sounds;

	/**
	 * Returns the bitmap cached under id, creating and caching a blank ARGB_8888 bitmap of w by h
	 * on a miss. The id has to encode the size, because a hit is returned whatever its dimensions.
	 * A size Bitmap rejects, such as zero width, becomes a RuntimeException naming the id, size
	 * and device.
	 */
	private Bitmap getOrCreateBitmap(String id, int w, int h) {
		Bitmap b = BitmapCache.cache.get(id);
		if (b == null) {
			try {
				b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			} catch (IllegalArgumentException iae) {
				throw new RuntimeException("IllegalArgumentException " + id
						+ " [w=" + w + ",h=" + h + "] "
						+ Build.MANUFACTURER + "-" + Build.MODEL + ". " + iae.getMessage());
			}
			BitmapCache.putBitmap(id, b);
		}
		return b;
	}

	/**
	 * Draws marker over the key for note. The switch picks the key's left and right edges within
	 * one octave and the baseline y: the view bottom for white keys, blackKeyTop for black ones.
	 * The octave offset is (note / 12 - 2) octave widths, so note 60 lands three octaves right of
	 * keyboardOffset, and x is the key's center.
	 */
	private void drawKeyMark(Canvas canvas, int note, KeyMark marker) {
		int y, keyLeft, keyRight, x;
		y = getHeight();
		int octave = note / 12 - 1;
		int semitone = note % 12;
		switch (semitone) {
		case 0: //C
			keyLeft = 0;
			keyRight = whiteKeyEdges[0];
			break;
		case 1: //Cis
			keyLeft = blackKeyX[0];
			keyRight = blackKeyX[1];
			y = blackKeyTop;
			break;
		case 2: //D
			keyLeft = whiteKeyEdges[0];
			keyRight = whiteKeyEdges[1];
			break;
		case 3: //Dis
			keyLeft = blackKeyX[2];
			keyRight = blackKeyX[3];
			y = blackKeyTop;
			break;
		case 4: //E
			keyLeft = whiteKeyEdges[1];
			keyRight = whiteKeyEdges[2];
			break;
		case 5: //F
			keyLeft = whiteKeyEdges[2];
			keyRight = whiteKeyEdges[3];
			break;
		case 6: //Fis
			keyLeft = blackKeyX[4];
			keyRight = blackKeyX[5];
			y = blackKeyTop;
			break;
		case 7: //G
			keyLeft = whiteKeyEdges[3];
			keyRight = whiteKeyEdges[4];
			break;
		case 8: //Gis
			keyLeft = blackKeyX[6];
			keyRight = blackKeyX[7];
			y = blackKeyTop;
			break;
		case 9: //A
			keyLeft = whiteKeyEdges[4];
			keyRight = whiteKeyEdges[5];
			break;
		case 10: //Ais
			keyLeft = blackKeyX[8];
			keyRight = blackKeyX[9];
			y = blackKeyTop;
			break;
		case 11: //H
			keyLeft = whiteKeyEdges[5];
			keyRight = octaveWidth;
			break;
		default:
			keyLeft = 0;
			keyRight = 0;
			y = 0;
			break;
		}
		keyLeft += keyboardOffset + (octave - 1) * octaveWidth;
		keyRight += keyboardOffset + (octave - 1) * octaveWidth;
		x = (keyLeft + keyRight) / 2;

		markerPaint.setColor(marker.color);
		if (marker.shape == MarkerShape.FULL_CIRCLE) {
			// Circle centered half a key width above the baseline, with a radius of three quarters
			// of half the key width: keyWidth 85 gives r 42 and a drawn radius of 32.
			int r = keyWidth / 2;
			canvas.drawCircle(x, y - keyWidth / 2, r - (int) (r * 0.25f),
					markerPaint);
		} else if (marker.shape == MarkerShape.TRIANGLE) {
			// Upward triangle in a keyWidth-tall box above the baseline: apex near the top, base
			// triangleSize plus padding above the baseline. keyWidth 85 gives triangleSize 14 and
			// padding 5.
			int triangleSize = (int) (keyWidth * 0.17f);
			int padding = (int) (keyWidth * 0.06f);
			int rightEdge = x + keyWidth / 2;
			int half = triangleSize / 2;
			float bottomY = y - triangleSize - padding;
			int leftX = x - keyWidth / 2 + half;
			Path path = new Path();
			path.moveTo(x, y - keyWidth + triangleSize - padding);
			path.lineTo(rightEdge - half, bottomY);
			path.lineTo(leftX, bottomY);
			path.close();
			canvas.drawPath(path, markerPaint);
		} else if (marker.shape == MarkerShape.TRIANGLE_RIGHT) {
			// Same box as TRIANGLE, with the apex at the middle of the right side and a vertical
			// base on the left.
			int triangleSize = (int) (keyWidth * 0.17f);
			int padding = (int) (keyWidth * 0.06f);
			float topY = y - keyWidth + triangleSize - padding;
			int rightEdge = x + keyWidth / 2;
			int half = triangleSize / 2;
			float bottomY = y - triangleSize - padding;
			int leftX = x - keyWidth / 2 + half;
			Path path = new Path();
			path.moveTo(rightEdge - half, (topY + bottomY) / 2);
			path.lineTo(leftX, bottomY);
			path.lineTo(leftX, topY);
			path.close();
			canvas.drawPath(path, markerPaint);
		} else if (marker.shape == MarkerShape.TRIANGLE_LEFT) {
			// Mirror of TRIANGLE_RIGHT: apex at the left middle, vertical base on the right.
			int triangleSize = (int) (keyWidth * 0.17f);
			int padding = (int) (keyWidth * 0.06f);
			float topY = y - keyWidth + triangleSize - padding;
			int rightEdge = x + keyWidth / 2;
			int half = triangleSize / 2;
			float rightX = rightEdge - half;
			float bottomY = y - triangleSize - padding;
			int leftX = x - keyWidth / 2 + half;
			Path path = new Path();
			path.moveTo(leftX, (topY + bottomY) / 2);
			path.lineTo(rightX, bottomY);
			path.lineTo(rightX, topY);
			path.close();
			canvas.drawPath(path, markerPaint);
		}
		// Labels shrink with length: over 4 characters to 2/3 of textHeight, 3 or 4 characters to
		// 4/5, so textHeight 30 gives 20 or 24. Adding labelHeight/2 centers the text vertically on
		// the circle center.
		if (marker.label != null && marker.label.length() > 0) {
			labelPaint.setColor(marker.labelColor);
			int labelHeight = textHeight;
			if (marker.label.length() > 4) {
				labelHeight *= 2;
				labelHeight /= 3;
			} else if (marker.label.length() > 2) {
				labelHeight *= 4;
				labelHeight /= 5;
			}
			canvas.drawText(marker.label, x, y - keyWidth / 2 + labelHeight / 2,
					labelPaint);
		}
	}

	/**
	 * Writes C plus the octave index under the first key of the octave starting at octaveX, 97
	 * percent of the way down the view.
	 */
	private void drawOctaveLabel(Canvas canvas, int octave, int octaveX) {
		int x = octaveX + whiteKeyEdges[0] / 2;
		int y = getHeight() * 97 / 100;
		canvas.drawText("C" + octave, x, y, octaveLabelPaint);
	}
	
	/**
	 * Returns the number of octaves that should fit on the screen
	 * for the configured piano width setting
	 */
	private float getOctavesCountOnScreen() {
		// Linear in the piano-width setting around a reference of 10. At 10 it gives 1 octave, or
		// 1.5 in landscape. Each unit below moves toward 3 octaves at 0, and each unit above moves
		// toward half the reference count at 20. Portrait 6 gives 1 + 4 * 0.2 = 1.8, and portrait
		// 14 gives 1 - 4 * 0.05 = 0.8.
		float screenInches = SettingsFragment.getPianoWidth(getContext());
		float normalSize = 10.0f;
		float normalOctaves = 1.0f;
		// exercise must be set before layout, since its activity gives the orientation.
		boolean isLandscape = AppUtils.getScreenOrientation(exercise.getActivity()) == Configuration.ORIENTATION_LANDSCAPE;
		if (isLandscape)
			normalOctaves = 1.5f; // on landscape are visible more octaves 
		float minOctaves = normalOctaves / 2f;
		if (screenInches <= normalSize) {
			float maxOctaves = 3.0f;
			float diff = (maxOctaves - normalOctaves) / normalSize;
			return normalOctaves + (normalSize - screenInches) * diff;
		} else {
			float diff = (normalOctaves - minOctaves) / normalSize;
			return normalOctaves - (screenInches - normalSize) * diff;
		}
	}

	/**
	 * Scales all of source into the top-left nw by nh area of target, drawing over its current
	 * pixels.
	 */
	private void drawScaled(Bitmap source, Bitmap target, int nw, int nh) {
		Canvas c = new Canvas(target);
		c.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()),
				new Rect(0, 0, nw, nh), scalePaint);
	}
	
	/**
	 * Decodes the drawable once and keeps it in BitmapCache under resId; later calls return the
	 * cached bitmap.
	 */
	private Bitmap loadBitmapResource(String resId, int drawable) {
		Bitmap b = BitmapCache.cache.get(resId);
		if (b == null) {
			b = BitmapFactory.decodeResource(getContext().getResources(),
					drawable);
			BitmapCache.putBitmap(resId, b);
		}
		return b;
	}

	/**
	 * Maps a content x (view x plus scroll) and y to a key code counted from baseMidi. Black keys
	 * are tried first, and only above blackKeyTop, using the widened hit ranges with strict
	 * bounds; otherwise the first white edge past x decides, and anything past the last edge is H.
	 * With octaveWidth 600, offset 1300 gives octave 2 and x 100: above blackKeyTop it is inside
	 * Cis (46 to 103) for code 25, below it is before the D edge 171 for code 26.
	 */
	private int getKeyAt(int offset, int y) {
		int octave = offset / octaveWidth;
		int x = offset - octaveWidth * octave;
		
		int key = -1; //-1 - not found, 0 - C, 1 - Cis, ...
		if (y < blackKeyTop) { //test for black keys
			for (int i=0; i<blackKeyHitX.length/2; i++) { // scan ..
				int hitLeft = blackKeyHitX[i*2]; 
				int hitRight = blackKeyHitX[i*2+1];
				if (x > hitLeft && x < hitRight) {  // if it hit ..
					switch (i) { // determine midi code
					case 0: key = 1; break;
					case 1: key = 3; break;
					case 2: key = 6; break;
					case 3: key = 8; break;
					case 4: key = 10; break;
					}
					break;
				}
			}
		}
		
		if (key < 0) { //test for white keys
			for (int i=0; i<whiteKeyEdges.length; i++) {
				if (x < whiteKeyEdges[i]) {
					switch (i) {
					case 0: key = 0; break;
					case 1: key = 2; break;
					case 2: key = 4; break;
					case 3: key = 5; break;
					case 4: key = 7; break;
					case 5: key = 9; break;
					}
					break;
				}
			}
		}
		if (key == -1)
			key = 11;  // if still not found, it's the "H" key
		
		key += octave*12;		
		return key;
	}

	/**
	 * Takes a key code counted from baseMidi, not a MIDI number: code 14 is a D drawn one octave
	 * right of keyboardOffset. upper is the part of the key above blackKeyTop, between the black
	 * keys, and lower is the full-width lower part. Black keys have only upper.
	 */
	private void drawHighlight(Canvas canvas, int keyCode, int color) {
		Rect upper = null, lower = null;
		int top = 0, bottom = getHeight();
		highlightPaint.setColor(color);
		// Alpha is set after setColor, which would otherwise replace it with the color's own
		// alpha.
		highlightPaint.setAlpha(150);
		// Octave is one-based here, so the offset below comes to keyCode / 12 octave widths.
		int octave = keyCode / 12 + 1;
		int semitone = keyCode % 12;
		int blackTop = blackKeyTop;

		switch (semitone) {
		case 0: //C
			upper = new Rect(0, top, blackKeyX[0], blackTop);
			lower = new Rect(0, blackTop, whiteKeyEdges[0], bottom);
			break;
		case 1: //Cis
			upper = new Rect(blackKeyX[0], top, blackKeyX[1], blackTop);
			break;
		case 2: //D
			upper = new Rect(blackKeyX[1], top, blackKeyX[2], blackTop);
			lower = new Rect(whiteKeyEdges[0], blackTop, whiteKeyEdges[1], bottom);
			break;
		case 3: //Dis
			upper = new Rect(blackKeyX[2], top, blackKeyX[3], blackTop);
			break;
		case 4: //E
			upper = new Rect(blackKeyX[3], top, whiteKeyEdges[2], blackTop);
			lower = new Rect(whiteKeyEdges[1], blackTop, whiteKeyEdges[2], bottom);
			break;
		case 5: //F
			upper = new Rect(whiteKeyEdges[2], top, blackKeyX[4], blackTop);
			lower = new Rect(whiteKeyEdges[2], blackTop, whiteKeyEdges[3], bottom);
			break;
		case 6: //Fis
			upper = new Rect(blackKeyX[4], top, blackKeyX[5], blackTop);
			break;
		case 7: //G
			upper = new Rect(blackKeyX[5], top, blackKeyX[6], blackTop);
			lower = new Rect(whiteKeyEdges[3], blackTop, whiteKeyEdges[4], bottom);
			break;
		case 8: //Gis
			upper = new Rect(blackKeyX[6], top, blackKeyX[7], blackTop);
			break;
		case 9: //A
			upper = new Rect(blackKeyX[7], top, blackKeyX[8], blackTop);
			lower = new Rect(whiteKeyEdges[4], blackTop, whiteKeyEdges[5], bottom);
			break;
		case 10: //Ais
			upper = new Rect(blackKeyX[8], top, blackKeyX[9], blackTop);
			break;
		case 11: //H
			upper = new Rect(blackKeyX[9], top, octaveWidth, blackTop);
			lower = new Rect(whiteKeyEdges[5], blackTop, octaveWidth, bottom);
			break;
		}
		int xOffset = (octave - 1) * octaveWidth + keyboardOffset;
		if (upper != null) {
			upper.offset(xOffset, 0);
			// Narrows each part by a twentieth of its width on both sides so neighboring
			// highlights stay apart; a 60 px part loses 3 px per side.
			upper.inset(upper.width() / 20, 0);
			canvas.drawRect(upper, highlightPaint);
		}
		if (lower != null) {
			lower.offset(xOffset, 0);
			lower.inset(lower.width() / 20, 0);
			canvas.drawRect(lower, highlightPaint);
		}
	}

	/**
	 * Sets up paints and loads the shared octave image, so a missing image fails at construction
	 * rather than at draw time; sounds use the shared SoundPlayer instance.
	 */
	private void init() {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    	
		coloredKeys = new HashMap<Integer, KeyMark>();

		highlightPaint.setAlpha(100);
		markerPaint.setAntiAlias(true);
		labelPaint.setAntiAlias(true);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		octaveLabelPaint.setAntiAlias(true);
		octaveLabelPaint.setTextAlign(Paint.Align.CENTER);
		octaveLabelPaint.setColor(Color.GRAY);

		pianoImage = loadBitmapResource("PIANO_ONE_OCTAVE", R.drawable.piano);
		if (pianoImage == null)
			throw new RuntimeException("null piano image");

		sounds = SoundPlayer.getInstance(getContext());
	}

	public View getView() {
		return this;
	}

	public void setAnswerHelper(TrainingAnswerTracker answerHelper) {
		this.answerHelper = answerHelper;
	}

	public void setSmallScrollPiano(SmallScrollPianoView smallScrollPiano) {
		this.smallScrollPiano = smallScrollPiano;
	}
	
	/**
	 * Move scroll to new position, recalculate smallScrollPiano ratio
	 */
	private void scrollToPosition(int newX) {
		scrollTo(newX, 0);
		smallScrollPiano.setViewRegionPosRatio((float)newX / contentWidth);
	}

	public SmallScrollPianoView getSmallScrollPiano() {
		return smallScrollPiano;
	}
	
	/**
	 * True while key presses are being collected as an answer; reset turns it on, and showAnswer
	 * or a completed answer turns it off.
	 */
	private boolean answerMode = false;

	@Override
	public HashMap<String, Object> saveState() {
		HashMap<String, Object> save = new HashMap<String, Object>();
		// Scroll is saved as a fraction of the content width so it still fits a different width
		// after restore: scroll 900 of 3600 saves 0.25.
		float scrollRatio = ((float) getScrollX()) / contentWidth;
		save.put("SAVED_STATE_SCROLLRATIO", scrollRatio);
		// The live map goes into the state, not a copy.
		save.put("SAVED_STATE_COLLORED_KEYS", coloredKeys);
		save.put("SAVED_STATE_ANSWER_MODE", answerMode);
		return save;
	}

	@Override
	public void reset() {
		coloredKeys.clear();
		answerMode = true;
		invalidate();
	}

	@Override
	public void restoreState(Map<String, Object> save) {
		// Each of the three keys must be present with the type saveState wrote, or the cast or
		// unboxing throws. The scroll ratio waits in pendingScrollRatio until rebuildKeyboard has
		// a content width.
		pendingScrollRatio = (Float) save.get("SAVED_STATE_SCROLLRATIO");
		coloredKeys = (HashMap<Integer, KeyMark>) save.get("SAVED_STATE_COLLORED_KEYS");
		answerMode = (Boolean) save.get("SAVED_STATE_ANSWER_MODE");
	}

	@Override
	public void showAnswer() {
		// Stops further key input from being recorded, then redraws markers from scratch: every
		// correct pitch green, and every answered pitch whose semitone matches none of them red.
		answerMode = false;
		coloredKeys.clear();	
		List<Pitch> pitches = new ArrayList<Pitch>();
		List<Pitch> answered = answerHelper.answered;
		// Only the four question types below give pitches; any other leaves the correct list
		// empty, so every answered pitch is marked wrong.
		Question question = exercise.question.getCorrectChoice();
		if (question instanceof IntervalElement) {
			pitches.add(((IntervalElement)question).pitch);
		} else if (question instanceof ChordQuestion) {
			pitches.add(((ChordQuestion)question).rootPitch);
			pitches.add(((ChordQuestion)question).getOtherPitch());
		} else if (question instanceof ChordItem) {
			pitches.addAll(((ChordItem)question).getNotes());
		} else if (question instanceof ArpeggioQuestion) {
			pitches.addAll(((ArpeggioQuestion)question).getPitches());
		}

		// Label 0 shows only in ordered mode, where markKey adds labels.
		for (Pitch p : pitches)
			markKey(p.getSemitones(), CORRECT_COLOR, 0, MarkerShape.FULL_CIRCLE);

		for (Pitch p : answered) {  // for wrong answers
			boolean isCorrect = false;
			for (Pitch pitch : pitches) {
				if (pitch.getSemitones() == p.getSemitones()) {
					isCorrect = true;
					break;
				}
			}
			if (!isCorrect)
				markKey(p.getSemitones(), WRONG_COLOR, 0, MarkerShape.FULL_CIRCLE);
		}
	}

	/**
	 * Handles a pressed key code. In answer mode a hint marker goes on the key and its pitch goes
	 * to answerHelper. Unordered answers ignore a key already marked, while ordered ones accept it
	 * again and append to its label. The label is answeredCount() + 2, read before addAnswer, so
	 * with no answers recorded the mark reads 2. A true from addAnswer ends answer mode.
	 */
	public void checkAnswer(int key) {
		keyPressed = true;  // after a key press, size changes no longer re-center the piano

		int midiCode = toMidiNote(key);
		Pitch p = Pitch.fromSharpSemitone(midiCode);
		if (answerHelper != null
				&& answerMode
				&& (answerHelper.isOrdered() || coloredKeys.get(midiCode) == null)) {
			markKey(midiCode, HINT_COLOR, answerHelper.answeredCount() + 2, MarkerShape.FULL_CIRCLE);
			if (answerHelper.addAnswer(p)) {
				answerMode = false;  // answer complete, turn off answer mode
			}
		}
	}

	/**
	 * Replaces the marker for midiCode. Labels are set only in ordered mode, where an existing
	 * mark's label and shape carry over, so marking a key labelled 2 with 4 gives "2,4". In
	 * unordered mode the mark has no label.
	 */
	private void markKey(int midiCode, int color, int labelNumber,
			MarkerShape markerShape) {

		KeyMark mark = new KeyMark();
		mark.color = color;
		mark.shape = markerShape;
		if (answerHelper.isOrdered()) {
			KeyMark colored = coloredKeys.get(midiCode);
			String addition = "";
			if (colored != null) {
				addition = colored.label + ",";
				mark.shape = colored.shape;
			}
			mark.label = addition + labelNumber;
		}
		coloredKeys.put(midiCode, mark);
	}

	/**
	 * Scales the per-mille tables to pixels for the current octaveWidth and height, so it must run
	 * after rebuildKeyboard. Hit ranges widen black keys by 5 thousandths: with octaveWidth 600,
	 * Cis is drawn from 49 to 100 but hit from 46 to 103.
	 */
	private void computeKeyLayout() {
		whiteKeyEdges = new int[WHITE_KEY_X.length];

		//compute white key X boundaries
		for (int i=0; i<whiteKeyEdges.length; i++) {
			whiteKeyEdges[i] = (int) ((WHITE_KEY_X[i] / 1000.0f) * octaveWidth);
		}
		blackKeyTop = (int) (getHeight()*0.618f);

		//compute black key X boundaries
		blackKeyX = new int[BLACK_KEY_X.length];
		blackKeyHitX = new int[BLACK_KEY_X.length];
		for (int i=0; i<blackKeyX.length; i++){
			blackKeyX[i] = (int) ((BLACK_KEY_X[i] / 1000.0f) * octaveWidth);
			if (i % 2 == 0)
				blackKeyHitX[i] = (int) (((BLACK_KEY_X[i])-5) / 1000.0f * octaveWidth);
			else
				blackKeyHitX[i] = (int) (((BLACK_KEY_X[i])+5) / 1000.0f * octaveWidth);
		}
	}
	
	/**
	 * Redraw the piano picture.  If size was changed, calculate new scroll position
	 */
	private void rebuildKeyboard() {
		int height = getHeight();
		int screenWidth = getWidth();
		// With no height yet nothing can be sized; a null oneOctaveBitmap makes onDraw draw
		// nothing until the next size change.
		if (height <= 0) {
			oneOctaveBitmap = null; // indicate not ready
			return;
		}
		pianoImage.getWidth();
		// Octave width follows from the view width and the octaves-per-screen setting: 1080 px at
		// 1.8 octaves gives 600.
		octaveWidth = (int) (screenWidth / getOctavesCountOnScreen());

		// The cache key encodes the size, so each size gets its own bitmap; the image is redrawn
		// into it on every rebuild.
		String name = "ONE_OCTAVE_" + octaveWidth + "x" + height;
		oneOctaveBitmap = getOrCreateBitmap(name, octaveWidth, height);
		drawScaled(pianoImage, oneOctaveBitmap, octaveWidth, height);
		
		float ratioW = 0;
		// Content is six octaves plus the leading offset and trailing padding: 3600 px at
		// octaveWidth 600 when those are zero.
		int totalWidth = 3*2*octaveWidth + keyboardOffset + endPadding;
		// ratioW stays 0 on the first layout, when there is no previous content width to scale
		// from.
		if (contentWidth != 0)
			ratioW = (float) totalWidth / (float) contentWidth;
		contentWidth = totalWidth;
		maxScroll = totalWidth - screenWidth;

		// A restored ratio takes precedence over rescaling and is used once. Otherwise the old
		// scroll is scaled with the content, so going from 3600 to 2400 wide turns scroll 1200
		// into 800. Either result is capped at maxScroll.
		if (pendingScrollRatio > 0) {
			int x = (int) (totalWidth * pendingScrollRatio);
			x = Math.min(maxScroll, x);
			scrollToPosition(x);
			pendingScrollRatio = 0;
		} else if (ratioW != 0) {
			int x = (int) (ratioW * getScrollX());
			x = Math.min(maxScroll, x);
			scrollToPosition(x);
		}
		invalidate();

		maxScroll = contentWidth - screenWidth;
		SmallScrollPianoView smallScrollPiano = getSmallScrollPiano();
		// Tells the mini keyboard what fraction of the content is visible: 1080 of 3600 is 0.3.
		if (smallScrollPiano != null) {
			smallScrollPiano.setViewRegionWidthRatio(screenWidth
					/ (float) contentWidth);
		}
	}

	// update key width and text sizes, called after size changes
	private void updateTextSizes() {
		// Seven white keys per octave: the six table edges plus H. octaveWidth 600 gives keyWidth
		// 85, label text size 34 and octave label size 17.
		keyWidth  = octaveWidth / (WHITE_KEY_X.length + 1);
		labelPaint.setTextSize(keyWidth * 2 / 5);
		labelPaint.getTextBounds("00".toCharArray(), 0, 2, measureRect);

		textHeight = measureRect.height();

		octaveLabelPaint.setTextSize(keyWidth * 20 / 100);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Draws nothing until rebuildKeyboard has a height and a scaled octave bitmap.
		if (oneOctaveBitmap == null) {
			return;
		}

		int h = getHeight();
		int viewWidth = getWidth();

		// Octave i is drawn at keyboardOffset + (i - 1) * octaveWidth, so the loop starts left of
		// the scroll position and ends past the right edge. With octaveWidth 400, scroll 900 and
		// width 800, octaves 2 to 5 cover 400 to 2000 around the visible 900 to 1700.
		int startoctave = (getScrollX() - keyboardOffset) / octaveWidth;  // which octave we start with
		int endoctave = (getScrollX() - keyboardOffset + viewWidth) / octaveWidth + 1;  //   and where we end
		for (int i = startoctave; i <= endoctave; i++) {     //draw all octaves
			int octaveX = keyboardOffset + (i - 1) * octaveWidth;
			srcRect.set(0, 0, octaveWidth, h);
			dstRect.set(octaveX, 0, octaveWidth + octaveX, h);
			canvas.drawBitmap(oneOctaveBitmap, srcRect, dstRect, blitPaint);
			drawOctaveLabel(canvas, i, octaveX);
		}

		// Layers are drawn in order: octave images, then touch highlights, then markers on top.
		for (Map.Entry<Integer, Integer> pointer : pressedPointers.entrySet()) {
			drawHighlight(canvas, pointer.getValue(), Color.GRAY);
		}

		for (Map.Entry<Integer, KeyMark> pair : coloredKeys.entrySet()) {
			drawKeyMark(canvas, pair.getKey(), pair.getValue());
		}

		drawn = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Every size change rebuilds the layout; re-centering stops after the first key press so
		// the current position is kept.
		super.onSizeChanged(w, h, oldw, oldh);
		updateLayout();
		if (!keyPressed)
			scrollToCenter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view still consumes touches but ignores them.
		if (!isEnabled()) {
			return true;
		}

		int action = event.getActionMasked();
		int index = event.getActionIndex();
		int pid = event.getPointerId(index);
		// Event coordinates are relative to the view; adding the scroll gives the content position
		// getKeyAt expects.
		int x = (int) event.getX(index) + getScrollX();
		int y = (int) event.getY(index) + getScrollY();

		// Each pointer id is handled once on press and once on release; a cancel releases every
		// key without playing. Moves and other actions are ignored, so sliding a finger does not
		// change the key. The sound is loaded on press and played on release.
		if (pressedPointers.containsKey(pid)) {
			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_POINTER_UP) {
				int code = pressedPointers.get(pid);
				int midiCode = toMidiNote(code);
				// playSound does nothing for a note whose sound has never been loaded.
				sounds.playSound(midiCode);
				pressedPointers.remove(pid);
				invalidate();
			} else if (action == MotionEvent.ACTION_CANCEL) {
				pressedPointers.clear();
				invalidate();
			}
		} else {
			if (action == MotionEvent.ACTION_DOWN
					|| action == MotionEvent.ACTION_POINTER_DOWN) {
				int code = getKeyAt(x, y);
				pressedPointers.put(Integer.valueOf(pid), code);
				if (SettingsFragment.isSoundsEnabled(getContext())) {
					int midiCode = toMidiNote(code);
					sounds.loadSound(midiCode);
				}
				// checkAnswer runs on press, so the answer is recorded before the key is released.
				checkAnswer(code);
				invalidate();
			}
		}
		return true;
	}

	/**
	 * Scroll to the (approximate) center of the piano
	 */
	public void scrollToCenter() {
		// Clamping to 0 is tested first, so content narrower than the view (negative maxScroll)
		// scrolls to 0. contentWidth 3600 in a 1080 view gives 1260.
		int scrollX = (contentWidth / 2) - (getWidth() / 2);
		if (scrollX < 0) {
			scrollX = 0;
		} else if (scrollX > maxScroll) {
			scrollX = maxScroll;
		}
		scrollToPosition(scrollX);
		invalidate();
	}
	
	/**
	 * Recalculate everything based on the current view size
	 */
	public void updateLayout() {
		// baseMidi must be set before any touch, since toMidiNote adds it to every key code. The
		// steps run in this order because key edges and text sizes read the octaveWidth that
		// rebuildKeyboard sets.
		baseMidi = Pitch.C1.getSemitones();
		rebuildKeyboard();
		computeKeyLayout();
		updateTextSizes();
	}
	
	/**
	 * Scrolls to a fraction of the content width, clamped to 0..maxScroll. Unlike
	 * scrollToPosition, it does not report back to smallScrollPiano.
	 */
	public void setNewScrollPosRatio(float ratio) {
		int newX = (int) (contentWidth * ratio);
		if (newX > maxScroll) {
			newX = maxScroll;
		} else if (newX < 0) {
			newX = 0;
		}
		scrollTo(newX, 0);
	}
	
	/**
	 * Key code 0 maps to baseMidi, the semitone number of Pitch.C1 once updateLayout has run;
	 * before that, baseMidi is 0.
	 */
	private int toMidiNote(int code) {
		return (code + baseMidi);
	}

	/**
	 * This is the only constructor, and init loads the piano image and the sound player right
	 * away.
	 */
	public PianoView(Context context) {
		super(context);
		init();
	}

}
