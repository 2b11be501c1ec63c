/*
 * Renders a mixed list of chord rows and caption rows: each item map is a chord row when it holds
 * a Chord under DATA_KEY_CHORD, and a caption row otherwise. getItemViewType decides the row type.
 * getView inflates or reuses a matching layout and fills it, and getViewTypeCount lets the list
 * recycle each type separately. Chord rows show the title, the chord's spelling in parentheses and
 * a treble-clef staff with the chord's notes, built from the shared root pitch.
 */
package app.library;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrilia.musictheory.R;
import com.calrilia.notationlib.NotationView;

import app.notation.NotationBuilder;
import app.theory.Chord;
import app.theory.Clef;
import app.theory.Pitch;

import java.util.List;
import java.util.Map;

public class ChordsAdapter extends SimpleAdapter {

    public static final String DATA_KEY_TITLE = "DATA_KEY_TITLE";
    public static final String DATA_KEY_CHORD = "DATA_KEY_CHORD";

    final LayoutInflater inflater;
    private final Context context;
    private final List<? extends Map<String, Object>> items;
    /**
     * Root from which every chord row's notes are built.
     */
    Pitch rootPitch;

    public ChordsAdapter(Context context,
                         Pitch rootPitch,
                         List<? extends Map<String, Object>> data) {
        // The layout and the null from/to arguments only satisfy the SimpleAdapter constructor;
        // getView is overridden and inflates its own layouts.
        super(context, data, android.R.layout.simple_list_item_2, null, null);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        items = data;
        this.rootPitch = rootPitch;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final int type = getItemViewType(position);

        // A non-null convertView is reused as is. Because two view types are declared, the list
        // only hands back a view that was inflated for the same type.
        if (convertView == null) {
            switch (type) {
                case 0:
                    v = inflater.inflate(R.layout.library_chords_item, null);
                    break;
                case 1:
                    v = inflater.inflate(R.layout.library_chords_item_caption,
                            null);
                    break;
            }
        }

        Map<String, ?> data = items.get(position);

        if(type == 0) {
            TextView chordName = v.findViewById(R.id.chordName);
            TextView chordStruct = v.findViewById(R.id.chordStruct);

            NotationView notationView = v.findViewById(R.id.notationView);
            final Chord chord = (Chord) data.get(DATA_KEY_CHORD);

            chordName.setText((String) data.get(DATA_KEY_TITLE));
            // Joins the spelling tokens with ", " and then drops the last separator, so tokens A,
            // B, C become "(A, B, C)".
            String struct = "";
            for(String token: chord.getSpelling()) {
                struct += token + ", ";
            }
            chordStruct.setText("(" + struct.substring(0, struct.length() - 2) + ")");

            NotationBuilder notationBuilder = new NotationBuilder();
            notationBuilder.init(context, 1);
            notationBuilder.addClef(Clef.TREBLE, 0);
            // The view draws the builder's row. Notes are added after the clef, and invalidate
            // asks for a redraw once the row is filled.
            notationView.notation = notationBuilder.row;
            notationView.scrollStart = context.getResources().getDimensionPixelSize(R.dimen.notation_size_medium);
            notationBuilder.addNotes(chord.getNotes(rootPitch), null);

            notationView.invalidate();
        }
        else {
            TextView captionTextView = v.findViewById(R.id.caption);
            captionTextView.setText((String)data.get(DATA_KEY_TITLE));
        }

        return v;
    }

    // 0 = chord row, 1 = caption row
    @Override
    public int getItemViewType(int position) {
        Map<String, ?> data = items.get(position);
        return data.containsKey(DATA_KEY_CHORD) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }



}
