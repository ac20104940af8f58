/*
 * Supplies chip views for a list of OptionItem to a container that takes a plain Adapter, such as
 * WrapLayout. Each chip shows the item's title and selected flag. A tap calls the listener with
 * the position and the groupId fixed at construction, so one listener can serve several groups.
 * This adapter never changes selected itself; that is left to the caller.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.blog.writer.R;

import java.util.ArrayList;

import model.OptionItem;

/**
 * One chip a choice of a group; a tap reports the position and the group id.
 */
public class OptionAdapter extends BaseAdapter {

    public interface OptionSelectListener {
        void onOptionSelected(int position, int groupId);
    }

    public final Context context;
    public final ArrayList<OptionItem> options;
    public final OptionSelectListener listener;
    public final int groupId;

    public OptionAdapter(Context context, ArrayList<OptionItem> options, OptionSelectListener listener, int groupId) {
        this.context = context;
        this.options = options;
        this.listener = listener;
        this.groupId = groupId;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public OptionItem getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A passed-in view is reused as it is; the root of item_option must be a TextView or this
        // cast throws.
        TextView chip = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_option, parent, false));
        chip.setText(options.get(position).title);
        chip.setSelected(options.get(position).selected);
        // The listener is set again on every call, so a reused chip reports the position it shows
        // now.
        chip.setOnClickListener(v -> listener.onOptionSelected(position, groupId));
        return chip;
    }
}
