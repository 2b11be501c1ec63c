/*
 * Renders statistics session rows from maps of strings: each row shows a date-time, an
 * HTML-formatted detail line and a results summary. SimpleAdapter only supplies the data list and
 * count here, and getView does all binding itself.
 */
package statistics;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrilia.musictheory.R;

import java.util.List;
import java.util.Map;

public class SessionListAdapter extends SimpleAdapter {

    private final Context context;
    private final List<? extends Map<String, Object>> items;

    public SessionListAdapter(Context context, List<? extends Map<String, Object>> data, boolean detail) {
        // The from/to mappings are null because getView sets every TextView directly from the map.
        super(context, data, android.R.layout.simple_list_item_2, null, null);
        this.context = context;
        items = data;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is; only a missing one is inflated from the session item
        // layout.
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.statistics_session_list_item, null);
        }

        TextView tvDateTime = view.findViewById(R.id.textViewDateTime);
        TextView tvDetail = view.findViewById(R.id.textViewDetail);
        TextView tvRightSessionDetail = view.findViewById(R.id.textViewRightSessionDetail);

        // Each value is cast to String, so the maps must hold strings under these exact keys; the
        // detail text is parsed as HTML markup.
        Map<String, Object> data = items.get(position);
        String dateTime = (String)data.get("DATA_KEY_DATETIME");
        String sessionResults = (String)data.get("DATA_KEY_SESSION_RESULTS");
        String detail = (String)data.get("DATA_KEY_DETAIL");

        tvDateTime.setText(dateTime);
        tvDetail.setText(Html.fromHtml(detail));
        tvRightSessionDetail.setText(sessionResults);

        return view;
    }
}
