/*
 * Adapts maps holding a title and a subtitle to rows of a custom two-line layout, inflating a new
 * row only when the list offers no view to reuse. Both texts come from DATA_KEY_TITLE and
 * DATA_KEY_SUBTITLE in each item map.
 */
package app.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrilia.musictheory.R;

import java.util.List;
import java.util.Map;

public class LibraryListAdapter extends SimpleAdapter {

    public static final String DATA_KEY_TITLE = "DATA_KEY_TITLE";
    public static final String DATA_KEY_SUBTITLE = "DATA_KEY_SUBTITLE";

    private final Context context;
    private final List<? extends Map<String, Object>> items;
    public boolean[] selected;

    public LibraryListAdapter(Context context, List<? extends Map<String, Object>> data) {
        // The layout and the null from/to arguments only satisfy the SimpleAdapter constructor;
        // getView supplies its own layout and binding.
        super(context, data, android.R.layout.simple_list_item_2, null, null);
        this.context = context;
        this.items = data;
        // One flag per item, all false, sized to the list at construction time.
        selected = new boolean[this.items.size()];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.library_list_item, null);
        }

        TextView title = v.findViewById(com.calrilia.musictheory.R.id.title);
        TextView subtitle = v.findViewById(R.id.subtitle);

        Map<String, ?> data = items.get(position);
        title.setText((String)data.get(DATA_KEY_TITLE));
        subtitle.setText((String)data.get(DATA_KEY_SUBTITLE));

        return v;
    }
}
