/*
 * Binds each lesson-list row from a map of keyed values to a custom row layout, showing either a
 * status icon or a success-rate text. getView does all binding itself, so the null from and to
 * arrays handed to SimpleAdapter leave SimpleAdapter's own binding unused. Rows are recycled, so
 * each branch sets the visibility of every status view it relies on.
 */
package app.learn;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrilia.musictheory.R;

import java.util.List;
import java.util.Map;

/**
 * Adapter for the lesson list.
 */
public class LessonListAdapter extends SimpleAdapter {
    private final Context context;
    /**
     * This is the same list SimpleAdapter receives, kept here so getView can read each row's map
     * by position.
     */
    private final List<? extends Map<String, Object>> items;
    /**
     * Holds one flag per item, all false at first, sized once from the list length at
     * construction.
     */
    public boolean[] checked;

    public LessonListAdapter(Context context, List<? extends Map<String, Object>> items) {
        super(context, items, android.R.layout.simple_list_item_2, null, null);
        this.context = context;
        this.items = items;
        this.checked = new boolean[items.size()];
    }

    /**
     * Reads row data by fixed keys. DATA_KEY_TYPE must hold an Integer, because a missing value
     * fails on unboxing. The text keys must hold Strings or null, or the casts throw
     * ClassCastException.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.learn_lessons_list_item, null);
        }

        TextView txtViewLessonNr = view.findViewById(R.id.textViewLessonNr);
        final TextView txtViewTitle = view.findViewById(R.id.textViewTitle);
        final TextView txtViewSubtitle = view.findViewById(R.id.textViewSubtitle);
        ImageView imgViewStatus36dp = view.findViewById(R.id.imgViewStatus36dp);
        ImageView imgViewStatus24dp = view.findViewById(R.id.imgViewStatus24dp);
        TextView txtViewSuccessRate = view.findViewById(R.id.txtViewSuccessRate);

        Map data = items.get(position);

        int type = (Integer) data.get("DATA_KEY_TYPE");
        txtViewLessonNr.setText((String) data.get("DATA_KEY_LESSON_NR"));
        String title = (String) data.get("DATA_KEY_TITLE");
        txtViewTitle.setText(title);
        txtViewSubtitle.setText((String) data.get("DATA_KEY_SUBTITLE"));
        txtViewSubtitle.setVisibility(View.VISIBLE);
        // For type 1, only the presence of DATA_KEY_SUCCESS_RATE matters: when present it shows
        // the tinted check icon, and its value is never displayed.
        if (type == 1) {
            txtViewSuccessRate.setVisibility(View.GONE);
            if (data.containsKey("DATA_KEY_SUCCESS_RATE")) {
                imgViewStatus36dp.setVisibility(View.VISIBLE);
                imgViewStatus36dp.setImageResource(R.drawable.ic_check_white_36dp);
                imgViewStatus36dp.setColorFilter(ContextCompat.getColor(context, R.color.lesson_item_green), PorterDuff.Mode.MULTIPLY);
                imgViewStatus24dp.setVisibility(View.GONE);
            } else {
                imgViewStatus24dp.setImageResource(R.drawable.ic_import_contacts_white_24dp);
                imgViewStatus24dp.setVisibility(View.VISIBLE);
                imgViewStatus36dp.setVisibility(View.GONE);
            }
        } else {
            if (data.containsKey("DATA_KEY_SUCCESS_RATE")) {
                imgViewStatus24dp.setVisibility(View.GONE);
                imgViewStatus36dp.setVisibility(View.GONE);
                txtViewSuccessRate.setVisibility(View.VISIBLE);
                txtViewSuccessRate.setText((String) data.get("DATA_KEY_SUCCESS_RATE"));
                // The colour depends only on whether the green key is present; its value is
                // ignored.
                if (data.containsKey("DATA_KEY_SUCCESS_RATE_GREEN")) {
                    txtViewSuccessRate.setTextColor(ContextCompat.getColor(context, R.color.lesson_item_green));
                } else {
                    txtViewSuccessRate.setTextColor(ContextCompat.getColor(context, R.color.lesson_item_red));
                }
            } else {
                imgViewStatus24dp.setVisibility(View.VISIBLE);
                imgViewStatus36dp.setVisibility(View.GONE);
                txtViewSuccessRate.setVisibility(View.GONE);
                imgViewStatus24dp.setImageResource(R.drawable.baseline_music_note_white_24);
            }
        }

        // The title doubles as the row's accessibility description.
        view.setContentDescription((title == null ? "" : title));

        return view;
    }
}
