/*
 * Builds horizontal rows of answer buttons and turns each click into the button's position in one
 * running sequence. Every real button is tagged with the size of the shared buttons list when it
 * is created, so indices run across rows, not per row. onClick reads that tag back and hands it to
 * the subclass's onKeyPressed. resetButtons must run before any row is built, because createButton
 * and buildRow both use the buttons list.
 */
package exercise.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calrilia.musictheory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds rows of answer buttons and reports clicks by the index of the pressed button.
 */
public abstract class AnswerKeypad implements View.OnClickListener
{
	/**
	 * Holds every button created since the last resetButtons, across all rows; its size is the
	 * index the next button gets.
	 */
	protected List<Button> buttons;

	/**
	 * The Integer tag set here is what onClick casts back, and the text size is taken as raw
	 * pixels.
	 */
	private Button createButton (Context context, String label, int index, int textSize)
	{
		Button button = new Button(context);
		button.setOnClickListener(this);
		button.setTag(index);
		button.setBackgroundResource(R.drawable.exercise_answer_button);
		button.setTextColor(Color.WHITE);
		button.setAllCaps(false);
		button.setText(label);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		buttons.add(button);
		return button;
	}

	/**
	 * INVISIBLE, unlike GONE, still takes its cell, so a null label keeps the columns aligned
	 * without adding a clickable index.
	 */
	private Button createSpacer (Context context)
	{
		Button button = new Button(context);
		button.setVisibility(View.INVISIBLE);
		return button;
	}

	public LinearLayout addRow (LinearLayout layout, List<Button> rowButtons, Context context, String[] labels, int textSize)
	{
		LinearLayout row = buildRow(rowButtons, context, labels, textSize);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Baseline alignment is turned off so the row lays out its buttons by their boxes rather
		// than by their text baselines.
		row.setBaselineAligned(false);
		layout.addView(row, layoutParams);
		return row;
	}

	/**
	 * Each cell gets the same weight, height and gap margins. Example: with 5 buttons already
	 * made, labels {"a", null, "b"} give "a" index 5, a spacer, then "b" index 6.
	 */
	public LinearLayout buildRow (List<Button> rowButtons, Context context, String[] labels, int textSize)
	{
		int buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.exercise_fragment_keypad_button_height);
		int buttonMargin = context.getResources().getDimensionPixelSize(R.dimen.exercise_fragment_keypad_buttons_gap);

		LinearLayout rowLayout = new LinearLayout(context);

		for (int i = 0; i < labels.length; i++)
		{
			Button button;
			String label = labels[i];
			if (label != null)
			{
				// buttons.size() is read before createButton appends, so the new button's index
				// equals its position in buttons.
				button = createButton(context, label, buttons.size(), textSize);
				rowButtons.add(button);
			}
			else
			{
				button = createSpacer(context);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight, 1);
			layoutParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
			rowLayout.addView(button, layoutParams);
		}
		return rowLayout;
	}

	@Override
	public void onClick (View view)
	{
		int buttonTag = (int) view.getTag();
		onKeyPressed(buttonTag);
	}

	abstract void onKeyPressed (int buttonTag);

	/**
	 * Starts indices again at 0; a keypad rebuilt without calling this would keep counting from
	 * the old buttons.
	 */
	public void resetButtons ()
	{
		buttons = new ArrayList<>();
	}
}
