/*
 * Shows each map item as a row with a title, an optional subtitle and a check box, and records
 * each box's state in a boolean array indexed by position. getView reuses recycled rows, restores
 * the box from the array and attaches a listener that writes changes back. A caller-supplied array
 * is stored rather than copied, so the caller reads selections straight from it.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrilia.musictheory.R;

import java.util.List;
import java.util.Map;

public class CheckedListAdapter extends SimpleAdapter {

    public enum LayoutStyle {
        ONE_LINE
    }

    private final Context context;
    /**
     * One entry per item, indexed by list position; its length must be at least the item count
     * because getView reads checked[pos].
     */
    public boolean[] checked;
    private final List<? extends Map<String, Object>> items;
    private final LayoutStyle style;

    public CheckedListAdapter(Context _context, List<? extends Map<String, Object>> _items, boolean[] _checked, LayoutStyle _style) {
        // No from/to mapping is given, because getView binds the views itself.
        super(_context, _items, android.R.layout.simple_list_item_2, null, null);

        context = _context;
        items = _items;
        style = _style;
        if (_checked == null) {
            checked = new boolean[_items.size()];
        } else {
            checked = _checked;
        }
    }

    @Override
    public View getView(int pos, View inView, ViewGroup parent) {
        View v = inView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.checked_list_item, null);
        }

        TextView title = v.findViewById(R.id.checked_list_item_title);
        TextView subtitle = v.findViewById(R.id.checked_list_item_subtitle);
        CheckBox checkBox = v.findViewById(R.id.checked_list_item_check_box);
        checkBox.setVisibility(View.VISIBLE);
        // The old listener is removed before setChecked, so a recycled row does not write the new
        // state into the previous row's entry.
        checkBox.setOnCheckedChangeListener(null);

        if (checked[pos]) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener((view, isChecked) -> {
            onItemCheckedChanged(pos, view, isChecked);
        });
        Map<String, Object> currentItem = items.get(pos);

        // Items supply their text under the DATA_KEY_TITLE and DATA_KEY_SUBTITLE keys.
        title.setText((String) currentItem.get("DATA_KEY_TITLE"));
        subtitle.setText((String) currentItem.get("DATA_KEY_SUBTITLE"));

        // The style is fixed for the adapter's lifetime, so in one-line style every row hides its
        // subtitle.
        if (style == LayoutStyle.ONE_LINE) {
            subtitle.setVisibility(View.GONE);
        }
        return v;
    }

    private void onItemCheckedChanged(int pos, CompoundButton view, boolean isChecked) {
        checked[pos] = isChecked;
    }

}
