/*
 * Binds each row of an exercise list from a map of display values, inflating exercise_list_item
 * itself instead of using SimpleAdapter's from/to binding. Title and subtitle are Spanned, and
 * whether a subtitle is present decides the title's margins. In WITH_LASTSCORE_TEXT mode the row
 * also shows last score and date strings, mirrored into invisible left views. An optional title
 * style is applied last.
 */
package app.exercise3;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrilia.musictheory.R;

import app.ui.AppUtils;

import java.util.List;
import java.util.Map;

public class ExerciseListAdapter extends SimpleAdapter {

    /**
     * WITH_LASTSCORE_TEXT fills and shows the score and date views; NOTHING leaves them as the
     * layout or a recycled row had them.
     */
    public enum ItemDisplayMode {
        WITH_LASTSCORE_TEXT,
        NOTHING
    }

    private final Context context;
    private final List<? extends Map<String, Object>> items;
    private final ItemDisplayMode mode;


    public ExerciseListAdapter(Context context, List<? extends Map<String, Object>> data, ItemDisplayMode mode) {
        // Null from and to arrays leave all binding to getView, which builds rows from
        // exercise_list_item rather than simple_list_item_2.
        super(context, data, android.R.layout.simple_list_item_2, null, null);
        this.context = context;
        this.items = data;
        this.mode = mode;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;

        // A recycled convertView keeps the previous row's text and visibility until this method
        // overwrites them.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.exercise_list_item, null);
        } else {
            itemView = convertView;
        }

        TextView text1 = itemView.findViewById(com.calrilia.musictheory.R.id.title);
        final TextView text2 = itemView.findViewById(R.id.subtitle);
        Map<String, Object> item = items.get(position);
        // Values are cast, so DATA_KEY_TITLE and DATA_KEY_SUBTITLE must hold Spanned objects or
        // null; a plain String would throw ClassCastException.
        text1.setText((Spanned) item.get("DATA_KEY_TITLE"));

        final Spanned subTitle = (Spanned) item.get("DATA_KEY_SUBTITLE");
        // A null or empty subtitle hides the subtitle view and gives the title 5 dp above and
        // below instead. A recycled row gets both back for a subtitle.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)text1.getLayoutParams();
        if (subTitle != null && subTitle.length() > 0) {
            text2.setText(subTitle);
            text2.setVisibility(View.VISIBLE);
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
        } else {
            text2.setVisibility(View.GONE);
            layoutParams.topMargin = AppUtils.dpToPx(5, this.context);
            layoutParams.bottomMargin = AppUtils.dpToPx(5, this.context);
        }

        if (mode == ItemDisplayMode.WITH_LASTSCORE_TEXT) {
            final TextView textViewLastScore = itemView.findViewById(R.id.textViewLastScore);
            final TextView textViewLastDate = itemView.findViewById(R.id.textViewLastDate);
            // Score and date are stored as Strings, unlike the Spanned title and subtitle.
            final String lastScore = (String) item.get("DATA_KEY_LAST_SCORE");
            final String lastDate = (String) item.get("DATA_KEY_LAST_DATE");
            textViewLastScore.setText(lastScore);
            textViewLastDate.setText(lastDate);
            itemView.findViewById(R.id.select_list_item_right_text_tayout).setVisibility(View.VISIBLE);
            textViewLastScore.setVisibility(View.VISIBLE);
            textViewLastDate.setVisibility(View.VISIBLE);

            // Also prepare invisible views on the left side for correct centering of text1
            final TextView textViewLeftDummyLastScore = itemView.findViewById(R.id.left_dummy_textViewLastScore);
            final TextView textViewLeftDummyLastDate = itemView.findViewById(R.id.left_dummy_textViewLastDate);
            // Only the date dummy is checked, so the layout is expected to have both dummies or
            // neither.
            if (textViewLeftDummyLastDate != null) {
                textViewLeftDummyLastScore.setText(lastScore);
                textViewLeftDummyLastDate.setText(lastDate);
                itemView.findViewById(R.id.select_list_item_left_dummy_text_tayout).setVisibility(View.INVISIBLE);
                textViewLeftDummyLastScore.setVisibility(View.INVISIBLE);
                textViewLeftDummyLastDate.setVisibility(View.INVISIBLE);
            }
        }
        // Applied only when the key is present and after the other bindings; the value must be an
        // Integer style resource id.
        if (item.get("DATA_KEY_TITLE_STYLE") != null)
            text1.setTextAppearance(this.context, (Integer)item.get("DATA_KEY_TITLE_STYLE"));
        return itemView;
    }

}
