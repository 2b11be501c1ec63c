/*
 * Shows the exercises of one training type in a list and lets the user open, add, edit or delete
 * them, with some actions limited to premium users. onCreate restores the training type from the
 * fragment arguments or the saved state, and onCreateView wires up the list and the add button.
 * Each onResume sets the titles, logs the screen and calls loadExercises, which turns exercises
 * into row maps with toMaps and binds a new adapter. A long press opens a context menu whose items
 * either open the edit screen or confirm a delete that runs deleteExercises and then reloads.
 */
package app.exercise3

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ListView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import app.settings.PurchasePrefs
import app.exercise.ExerciseRepository
import app.exercise2.BaseExerciseEditFragment
import app.ui.AppUtils
import app.ui2.Analytics
import com.calrilia.musictheory.R
import com.calrilia.musictheory.dao.DBExercise
import com.calrilia.musictheory.settings.SettingsActivity
import exercise.Exercise

class ExerciseListFragment : Fragment() {
    private lateinit var exerciseListView: ListView
    private lateinit var addButton: ImageButton
    /**
     * Row maps from the latest loadExercises call; each reload replaces the list, so positions
     * always match the adapter that is currently bound.
     */
    private lateinit var exerciseData: List<Map<String, Any>>
    /**
     * Set in onCreate before any view callback runs, and written back in onSaveInstanceState under
     * the same key that onCreate reads.
     */
    private lateinit var trainingType: Exercise.TrainingType

    companion object {
        /**
         * Builds one map per exercise with a title, a subtitle and the Exercise itself, parsing
         * each text as HTML. An empty input list gives an empty result.
         */
        fun toMaps(
            context: Context?,
            exercises: List<Exercise>
        ): List<Map<String, Any>> {
            return exercises.map { exercise ->
                val result = HashMap<String, Any>()
                // Titled exercises show the title over the question text; the rest show the prompt
                // over the hint.
                if (exercise.hasTitle()) {
                    result["DATA_KEY_TITLE"] = Html.fromHtml(exercise.getTitle(context))
                    result["DATA_KEY_SUBTITLE"] = Html.fromHtml(
                        exercise.getQuestionText(
                            context,
                            false 
                        )
                    )
                } else {
                    result["DATA_KEY_TITLE"] = Html.fromHtml(
                        exercise.getPrompt(
                            context,
                            true
                        )
                    )
                    result["DATA_KEY_SUBTITLE"] =
                        Html.fromHtml(exercise.getHint(context, true))
                }
                // Stored so that getExerciseAt can recover the exercise from a list position.
                result["EXERCISE"] = exercise
                result
            }
        }
    }

    // Exercises that already have results are archived instead of deleted
    private fun deleteExercises(exercises: List<DBExercise>) {
        // Example: of three selected exercises, one has two stored results. That one is archived,
        // and the other two are passed to the repository for deletion.
        val deletedExercises = ArrayList<DBExercise>()
        val archivedExercises = ArrayList<DBExercise>()

        exercises.forEach { exercise ->
            val exerciseRepository = ExerciseRepository.getInstance(context)
            val resultCount =
                exerciseRepository.getResultsForExercise(exercise.id).size
            if (resultCount > 0) {
                archivedExercises.add(exercise)
            } else {
                deletedExercises.add(exercise)
            }
        }

        // Called even when every selected exercise was archived and the list is empty.
        ExerciseRepository.getInstance(context).deleteExercises(
            activity,
            deletedExercises
        )
        archivedExercises.forEach { exercise ->
            exercise.archived = 1
            ExerciseRepository.getInstance(context)
                .updateExercise(exercise)
        }
    }

    /**
     * Casts the adapter item back to a map built by toMaps and returns null if the map has no
     * "EXERCISE" entry.
     */
    private fun getExerciseAt(position: Int): Exercise? {
        val listItem: Map<String, Any> =
            exerciseListView.getItemAtPosition(position) as Map<String, Any>
        return listItem["EXERCISE"] as Exercise?
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // The !! on info relies on the menu coming from the ListView registered in onCreateView,
        // whose long press supplies an AdapterContextMenuInfo.
        val info = item.menuInfo as AdapterView.AdapterContextMenuInfo?

        val exercise = getExerciseAt(info!!.position)


        // Non-premium users may act only on custom exercises (custom != 0). For built-in ones they
        // are sent to the upgrade screen and the event is consumed. This runs before the item
        // switch, so it blocks both edit and delete.
        if (!PurchasePrefs.isPremium(context) && exercise!!.getExercise().custom == 0) {
            AppUtils.redirectToUpgrade(activity, "Edit only custom warning")
            return true
        }

        // Ids 0 and 1 match the items added in onCreateContextMenu.
        when (item.itemId) {
            0 -> {
                app.exercise2.BaseExerciseEditFragment.openExerciseFragment(
                    activity,
                    exercise!!.getExercise(),
                    trainingType
                )
            }

            1 -> {

                val builder: AlertDialog.Builder = AlertDialog.Builder(
                    requireActivity()
                )

                builder.setPositiveButton(
                    resources.getString(R.string.general_yes),
                    DialogInterface.OnClickListener { dialog, which ->
                        val exercises: MutableList<DBExercise> =
                            ArrayList()
                        // Confirming deletes or archives the one exercise, then reloads so the
                        // list is rebuilt from the repository.
                        exercises.add(exercise!!.getExercise())
                        deleteExercises(exercises)
                        loadExercises()
                    })

                // The "no" button has an empty listener, so the dialog just closes.
                builder.setNegativeButton(
                    resources.getString(R.string.general_no),
                    DialogInterface.OnClickListener { dialog, which -> })

                builder.setMessage(resources.getString(R.string.exercise_list_screen_delete_dialog_msg))
                val alertDialog = builder.create()
                alertDialog.show()

            }
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setHasOptionsMenu(true)

        // On first creation the type comes from the arguments. After recreation it comes from the
        // bundle filled by onSaveInstanceState.
        if (savedInstanceState == null) {
            trainingType =
                requireArguments().getSerializable("PARAM_TRAINING_TYPE") as Exercise.TrainingType
        } else {
            trainingType =
                savedInstanceState.getSerializable("PARAM_TRAINING_TYPE") as Exercise.TrainingType
        }
    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // Items are added only for the exercise list and for training types the edit screen
        // supports. Otherwise the menu stays empty and no long-press action exists.
        if (v.id == R.id.exercise_list_fragment_list) {

            if (BaseExerciseEditFragment.isSupportedType(trainingType)) {
                menu.add(
                    ContextMenu.NONE,
                    0,
                    0,
                    resources.getString(R.string.general_edit)
                )
                menu.add(
                    ContextMenu.NONE,
                    1,
                    1,
                    resources.getString(R.string.general_delete)
                )
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Cleared first so that only this fragment's menu items remain.
        menu.clear()
        inflater.inflate(R.menu.exercise_list_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.exercise_list_fragment, container, false)

        exerciseListView = view.findViewById(R.id.exercise_list_fragment_list)!!
        addButton = view.findViewById(R.id.exercise_list_fragment_add_button)!!

        // Needed so that a long press on a row reaches onCreateContextMenu and
        // onContextItemSelected.
        registerForContextMenu(view.findViewById<View>(R.id.exercise_list_fragment_list)!!)

        addButton.setOnClickListener {
            addExercise()
        }

        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == R.id.menuitem_Settings){
            SettingsActivity.start(requireActivity())
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // The logged screen name ends with the training type name in lower case.
        Analytics.getInstance(context).logScreenView("ExerciseListFragment_" + trainingType.name.lowercase())
        requireActivity().title =
            requireActivity().resources.getString(R.string.exercise_list_title)

        val ab =
            (activity as AppCompatActivity?)!!.supportActionBar!!
        ab.subtitle = trainingType.getTitle(activity)

        // Reloaded on every resume so that changes made on the edit screen show up when the user
        // returns.
        loadExercises()
        // Hidden for unsupported types, the same check that controls the context menu.
        addButton?.visibility =
            if (BaseExerciseEditFragment.isSupportedType(trainingType)) View.VISIBLE else View.GONE


    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        savedInstanceState.putSerializable("PARAM_TRAINING_TYPE", trainingType)
    }

    fun addExercise() {
        // Non-premium users may have at most one custom exercise of this type. If any found
        // exercise has custom == 1, they are sent to the upgrade screen and nothing opens. With
        // none, the edit screen opens with no exercise.
        if (!PurchasePrefs.isPremium(context)) {
            val exercises: List<DBExercise> = ExerciseRepository.getInstance(context).findExercises(trainingType, false, false, null)
            for (exercise in exercises) {
                if (exercise.custom == 1) {
                    AppUtils.redirectToUpgrade(activity, "Max 1 custom warning")
                    return
                }
            }
        }


        app.exercise2.BaseExerciseEditFragment.openExerciseFragment(
            activity,
            null,
            trainingType
        )
    }

    fun showExerciseDetails(position: Int) {
        // The position comes from the click listener set in loadExercises.
        val exercise = getExerciseAt(position)
        AppUtils.openExercise(activity, exercise)
    }

    private fun loadExercises() {
        val exercises: List<Exercise> =
            Exercise.loadExercises(context, trainingType)
        exerciseData = toMaps(activity, exercises)

        // A new adapter is built on each load rather than updating the existing one.
        val adapter = ExerciseListAdapter(
            activity,
            exerciseData, ExerciseListAdapter.ItemDisplayMode.NOTHING
        )

        exerciseListView.adapter = adapter

        // Each row click maps its position to an exercise through showExerciseDetails.
        exerciseListView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->

                showExerciseDetails(position)
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
