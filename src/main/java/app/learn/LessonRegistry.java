/*
 * Holds the lesson catalog: a Level enum, a small Lesson hierarchy of topics and exercises, and a
 * static map from each level to its lesson list. The map is filled once during class
 * initialization from LessonLists and then checked so that no level key repeats and no lesson name
 * repeats within a level.
 */
package app.learn;

import android.content.Context;

import com.calrilia.musictheory.R;
import com.calrilia.musictheory.dao.DBExercise;

import app.exercise.ExerciseRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Catalog of learning lessons.
 *
 */
public class LessonRegistry {

    public enum Level {
        LEVEL_1(R.string.learn_topic_descr_level_1), LEVEL_2(R.string.learn_topic_descr_level_2),
        LEVEL_3(R.string.learn_topic_descr_level_3), LEVEL_4(R.string.learn_topic_descr_level_4);

        public final int descriptionRes;

        Level(int descriptionRes) {
            this.descriptionRes = descriptionRes;
        }

        /**
         * Keys and titles both derive from ordinal()+1, so LEVEL_3 gives level_3, and reordering
         * the constants changes both.
         */
        public String getKey() {
            return "level_" + (ordinal() + 1);
        }

        public String getTitle(Context context) {
            return context.getString(R.string.learn_level_title) + " " + (ordinal() + 1);
        }

        public boolean isAfterFirst() {
            return ordinal() > 0;
        }
    }

    public abstract static class Lesson {
        public final int titleRes;
        public final String name;

        public Lesson(int titleRes, String name) {
            this.titleRes = titleRes;
            this.name = name;
        }
    }

    public static class ExerciseLesson extends Lesson {
        public final int exerciseId;

        public ExerciseLesson(int titleRes, String name, int exerciseId) {
            super(titleRes, name);
            this.exerciseId = exerciseId;
        }

        /**
         * Queries the repository with exerciseId on every call; nothing is cached here.
         */
        public DBExercise getExercise(Context context) {
            return ExerciseRepository.getInstance(context).findByLearnMode(exerciseId);
        }
    }

    public static class TopicLesson extends Lesson {

        String topicKey;

        public TopicLesson(int titleRes, String name, String topicKey) {
            super(titleRes, name);
            this.topicKey = topicKey;
        }
    }

    /**
     * This is a HashMap, so iterating it does not follow enum order; Level.values() gives the
     * ordered sequence.
     */
    public static final Map<Level, List<Lesson>> LEVEL_LESSONS = new HashMap<>();

    static {
        LEVEL_LESSONS.put(LessonRegistry.Level.LEVEL_1, LessonLists.level1Lessons());
        LEVEL_LESSONS.put(LessonRegistry.Level.LEVEL_2, LessonLists.level2Lessons());
        LEVEL_LESSONS.put(LessonRegistry.Level.LEVEL_3, LessonLists.level3Lessons());
        LEVEL_LESSONS.put(LessonRegistry.Level.LEVEL_4, LessonLists.level4Lessons());

        // check duplicates
        List<String> levelKeys = new ArrayList<>();
        for (Map.Entry<Level, List<LessonRegistry.Lesson>> levelEntry : LEVEL_LESSONS.entrySet()) {
            LessonRegistry.Level level = levelEntry.getKey();
            // A failure here throws from the static initializer, so the first use of
            // LessonRegistry fails with ExceptionInInitializerError rather than running with a bad
            // catalog.
            if (levelKeys.contains(level.getKey())) throw new RuntimeException("duplicity check failed 1");
            levelKeys.add(level.getKey());
            List<String> lessonNames = new ArrayList<>();
            for (LessonRegistry.Lesson lesson : levelEntry.getValue()) {
                // Names are compared only within one level, so the same name may appear in two
                // levels.
                if (lessonNames.contains(lesson.name))
                    throw new RuntimeException("duplicity check failed 2: " + lesson.name);
                lessonNames.add(lesson.name);
            }
        }
    }
}
