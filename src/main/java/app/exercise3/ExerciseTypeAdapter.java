/*
 * Binds exercise-type rows: each row inflates exercise_type_list_item, or reuses a recycled one,
 * and fills its title and subtitle from the map at that position. Both values are cast to String,
 * matching what ExerciseTypeListFragment.addItem stores.
 */
package app.exercise3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrilia.musictheory.R;

import java.util.List;
import java.util.Map;

/**
 * The adapter class for the exercise type list.
 */
public class ExerciseTypeAdapter extends SimpleAdapter {

    private final Context context;
    private final List<? extends Map<String, Object>> items;
    public boolean[] checkedStates;


    public ExerciseTypeAdapter(Context context, List<? extends Map<String, Object>> data) {
        super(context, data, android.R.layout.simple_list_item_2, null, null);
        this.context = context;
        this.items = data;
        // Sized once from the data at construction, one flag per row; it does not grow if the list
        // does.
        this.checkedStates = new boolean[data.size()];
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.exercise_type_list_item, null);
        } else {
            itemView = convertView;
        }

        TextView text1 = itemView.findViewById(com.calrilia.musictheory.R.id.title);
        final TextView text2 = itemView.findViewById(R.id.subtitle);
        Map<String, Object> item = items.get(position);
        // Unlike ExerciseListAdapter, the subtitle is always set and never hidden.
        text1.setText((String) item.get("DATA_KEY_TITLE"));
        text2.setText((String) item.get("DATA_KEY_SUBTITLE"));

        return itemView;
    }

}
