/*
 * Wraps an adapter so its items appear in rows of columns cells. The row count is the item count
 * divided by columns, rounded up. Each row is a horizontal LinearLayout of equal-weight cells.
 * Cells past the last item are invisible placeholders. Changes in the inner adapter are forwarded
 * through a registered observer, so the rows refresh with it.
 */
package com.ixmerel.tools.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 把一个适配器的项按列排成行：每行是一个横向 LinearLayout，放 columns 个等宽的项，
 * 最后一行不足时补空格。内层适配器数据变化时随之刷新。
 */
public class MultiColumnAdapter extends BaseAdapter {

    private final Context context;
    private final BaseAdapter inner;
    private final int columns;
    private final int spacing;

    /**
     * @param inner   提供每一格视图的适配器
     * @param columns 每行的列数
     * @param spacing 列与列之间的间距（像素）
     */
    public MultiColumnAdapter(Context context, BaseAdapter inner, int columns, int spacing) {
        this.context = context;
        this.inner = inner;
        // At least one column, so the row arithmetic never divides by zero.
        this.columns = Math.max(1, columns);
        this.spacing = spacing;
        // Forwards the inner adapter's change and invalidate events to this adapter's observers.
        inner.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        // Ceiling division: 7 items in 3 columns give (7+2)/3 = 3 rows; 0 items give 0.
        return (inner.getCount() + columns - 1) / columns;
    }

    @Override
    public Object getItem(int position) {
        // A row stands for its first item, at position * columns.
        return inner.getItem(position * columns);
    }

    @Override
    public long getItemId(int position) {
        // The row index is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // A recycled row is reused only when it has exactly columns children.
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == columns) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < columns; i++) {
                // Plain View placeholders are replaced when the cells are filled.
                row.addView(new View(context));
            }
        }
        for (int i = 0; i < columns; i++) {
            int index = position * columns + i;
            View old = row.getChildAt(i);
            View cell;
            // Row 2 with 3 columns covers items 6, 7 and 8.
            if (index < inner.getCount()) {
                // 空格不交给内层适配器复用
                cell = inner.getView(index, old.getClass() == View.class ? null : old, row);
            } else {
                // A plain View already in the slot is reused as the blank cell.
                cell = old.getClass() == View.class ? old : new View(context);
                // INVISIBLE keeps the blank cell's width, so the last row's cells stay aligned
                // with full rows.
                cell.setVisibility(View.INVISIBLE);
            }
            // Zero width with weight 1 gives every cell the same width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            // Spacing is applied as a left margin on every cell except the first.
            lp.leftMargin = i > 0 ? spacing : 0;
            // The child is swapped only when the inner adapter returned a different view;
            // otherwise only its layout params are updated.
            if (cell != old) {
                row.removeViewAt(i);
                row.addView(cell, i, lp);
            } else {
                cell.setLayoutParams(lp);
            }
        }
        return row;
    }
}
