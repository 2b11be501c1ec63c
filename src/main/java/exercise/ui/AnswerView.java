package exercise.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Displays an answer view to the user for one element.
 * Provides methods to handle updates and results.
 * User data must be marshalled by the implementation, and returned when ready via callbacks.
 */

public interface AnswerView {

    /**
     * Return the view's data as a map.
     * Views are usually destroyed/re-created several times over the lifecycle of a main application.
     */
    HashMap<String, Object> saveState();

    /**
     * Create empty input. This view must now wait for user input.
     */
    void reset();

    /**
     * Restore answer state from arg. Must not interact with user.
     */
    void restoreState(Map<String, Object> state);

    /**
     * Provide a hint or go to solution.
     * May disable UI elements from further actions.
     */
    void showAnswer();

}
