/*
 * Holds one generated question: the clef, prompt and tag it is shown with, its list of choices,
 * the index of the right choice, and the answer the user gave, which `isCorrect` compares with
 * that choice.
 */
package exercise;

import java.io.Serializable;
import java.util.List;

import question.Question;
import app.theory.Clef;

public class ExerciseAnswer implements Serializable {
	public List<? extends Question> choices;
	public final Exercise exercise;
	public final Clef clef;
	public final int correctIndex;
	public final String prompt;
	public Question answer;
	public final String tag;
	
	public ExerciseAnswer(Exercise exercise, int correctChoice, Clef clef, List<? extends Question> choices, String prompt,
						  String tag) {
		this.exercise = exercise;
		this.clef = clef;
		this.choices = choices;
		// A value of -1 asks for a random index over the choices, so the list must not be empty in
		// that case.
		if (correctChoice == -1) {
			this.correctIndex = Exercise.random.nextInt(choices.size());
		} else {
			this.correctIndex = correctChoice;
		}
		this.prompt = prompt;
		this.tag = tag;
	}

	public boolean isCorrect() {
		// Compares with `equals` on the stored choice, so the outcome depends on how each
		// `Question` type defines equality.
		return choices.get(correctIndex).equals(answer);
	}

	public Question getCorrectChoice() {
		return choices.get(correctIndex);
	}
}
