/*
 * Backs the drag-sortable channel grid in the popup. It renders one text cell per tab and, as a
 * DragAdapter, lets the grid hide the dragged cell and move a tab to a new index. The tab list
 * given to the constructor is reordered in place, so any holder of that same list sees the new
 * order. Each cell gets a ChannelClickListener, which reaches back through the package-visible
 * gridView, fragment and tabs fields.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.entity.ScrollTabsEntity;
import com.eltevio.dgc.fragment.HomeFragment;
import com.ixmerel.tools.widget.draggridview.DragAdapter;
import com.ixmerel.tools.widget.draggridview.DragGridView;

import selnotia.imgtop.R;

import java.util.Collections;
import java.util.List;

public class ChannelGridAdapter extends BaseAdapter implements
DragAdapter{

    private LayoutInflater inflater;
    private Context context;

    /**
     * Index of the cell being dragged. The value -1 matches no position, so no cell is hidden.
     */
    private int hiddenPosition = -1;
    DragGridView gridView;
    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        // Moves the tab by adjacent swaps, shifting each tab in between by one. For example,
        // [A,B,C,D] moved from 1 to 3 becomes [A,C,D,B]. An oldPosition past the end leaves the
        // list unchanged.
        if (oldPosition < tabs.size()) {
            ScrollTabsEntity temp = tabs.get(oldPosition);

            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    Collections.swap(tabs, i, i+1);
                }
            } else if (oldPosition > newPosition) {
                for (int i = oldPosition; i > newPosition; i--) {
                    Collections.swap(tabs, i, i-1);
                }
            }
            tabs.set(newPosition, temp);

        }
    }

    @Override
    public void setHiddenItem(int position) {
        hiddenPosition = position;
        notifyDataSetChanged();
    }

    List<ScrollTabsEntity> tabs;
    HomeFragment fragment;
    public ChannelGridAdapter(Context context, List<ScrollTabsEntity > tabs, HomeFragment f, DragGridView gridview) {
        this.context = context;
        fragment = f;
        gridView = gridview;
        this.tabs = tabs;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Object getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on each call, so the INVISIBLE state set below cannot carry over
        // to another position's cell.
        View v = inflater.inflate(R.layout.home_popupwindow_grid_item, null);
        ((TextView)v.findViewById(R.id.item_text)).setText("" + tabs.get(position).getTab_name());
        // The hidden cell stays in the layout but is invisible, so it keeps its slot in the grid.
        if (position == hiddenPosition) {
            v.setVisibility(View.INVISIBLE);
        }
        v.setOnClickListener(new ChannelClickListener(this, position));
        return v;
    }	
}
