/*
 * Joins several adapters into one list in which each section is a header row followed by that
 * section's items. Each position is found by walking the sections in order and subtracting each
 * section's item count plus one, until the position falls inside a section. Header text lives in
 * an ArrayAdapter kept in step with the section list, so header index i belongs to section i. View
 * types are offset per section so that no two sections share a type number.
 */
package com.pelnenix.swc2012.client.model.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.pelnenix.swc2012.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several adapters one after the other, each below a header row. Header rows hold the
 * section name, can't be tapped and use view type 0; each section's view types follow.
 */
public class SeparatedListAdapter extends BaseAdapter {
    private static final int TYPE_SECTION_HEADER = 0;

    private final ArrayAdapter<String> _headers;
    private final List<Adapter> _sections = new ArrayList<Adapter>();

    public SeparatedListAdapter(Context context) {
        _headers = new ArrayAdapter<String>(context, R.layout.list_header, R.id.list_header_title);
    }

    /**
     * Adds a section after the existing ones. The same header may be used more than once.
     */
    public void addSection(String header, Adapter adapter) {
        _headers.add(header);
        // Both lists grow together so that header and section indexes stay matched.
        _sections.add(adapter);
    }

    /**
     * Clears the sections and headers.
     */
    public void onDestroy() {
        _headers.clear();
        _sections.clear();
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : _sections) {
            // The one extra row per section is its header; sections of 2 and 3 items give 7 rows.
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public Object getItem(int position) {
        for (int index = 0; index < _sections.size(); index++) {
            Adapter adapter = _sections.get(index);
            int size = adapter.getCount() + 1;

            // Position 0 of the remaining range is this section's header. With sections of 2 and 3
            // items, position 4 is first reduced by 3 to 1, which is item 0 of the second section.
            if (position == 0) {
                return _headers.getItem(index);
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is for headers; each section adds its own type count.
        int total = 1;
        for (Adapter adapter : _sections) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = TYPE_SECTION_HEADER + 1;
        for (Adapter adapter : _sections) {
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                int type = adapter.getItemViewType(position - 1);
                // Negative types, such as IGNORE_ITEM_VIEW_TYPE, pass through unshifted. With
                // sections of 1 and 2 types, the second section's type 1 becomes 1 + 1 + 1 = 3.
                return type < 0 ? type : typeOffset + type;
            }
            position -= size;
            typeOffset += adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Adapter adapter : _sections) {
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return false;
            }
            if (position < size) {
                // A section adapter that is not a ListAdapter has no isEnabled, so its items count
                // as enabled.
                return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position - 1);
            }
            position -= size;
        }
        return false;
    }

    @Override
    public long getItemId(int position) {
        // The id is the flat position, including header rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (int index = 0; index < _sections.size(); index++) {
            Adapter adapter = _sections.get(index);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return _headers.getView(index, convertView, parent);
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }
            position -= size;
        }
        return null;
    }
}
