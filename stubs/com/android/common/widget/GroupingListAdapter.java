/*
 * Stand-in for com.android.common.widget.GroupingListAdapter of the platform's android-common
 * library, which no package registry serves. It holds only what the two HI_CallLogsGroupAdapter
 * classes call or override, written from those callers: a list adapter over a cursor whose rows
 * are gathered into groups by the subclass (addGroups, reporting each group through addGroup).
 * A row outside every group is a stand-alone row; a group is one group row, followed by a child
 * row per member while it is expanded. getItem returns the cursor moved to the row.
 */
package com.android.common.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public abstract class GroupingListAdapter extends BaseAdapter {
    private static final int STAND_ALONE = 0;
    private static final int GROUP = 1;
    private static final int CHILD = 2;

    private final Context mContext;
    private Cursor mCursor;
    /** cursor position of a group's first row → { size, expanded (1 or 0) } */
    private final TreeMap<Integer, int[]> mGroups = new TreeMap<Integer, int[]>();
    /** each list row: { kind, cursor position, group size, expanded } */
    private final List<int[]> mRows = new ArrayList<int[]>();

    public GroupingListAdapter(Context context) {
        mContext = context;
    }

    /** Reports the cursor's groups through addGroup. */
    protected abstract void addGroups(Cursor cursor);

    protected abstract View newStandAloneView(Context context, ViewGroup parent);

    protected abstract void bindStandAloneView(View view, Context context, Cursor cursor);

    protected abstract View newGroupView(Context context, ViewGroup parent);

    protected abstract void bindGroupView(View view, Context context, Cursor cursor, int groupSize,
            boolean expanded);

    protected abstract View newChildView(Context context, ViewGroup parent);

    protected abstract void bindChildView(View view, Context context, Cursor cursor);

    /** The cursor rows cursorPosition .. cursorPosition + size - 1 form one group. */
    protected void addGroup(int cursorPosition, int size, boolean expanded) {
        mGroups.put(cursorPosition, new int[] { size, expanded ? 1 : 0 });
    }

    /** Takes the new cursor (closing the old one) and regroups its rows; null empties the list. */
    public void changeCursor(Cursor cursor) {
        if (cursor == mCursor) {
            return;
        }
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = cursor;
        mGroups.clear();
        mRows.clear();
        if (cursor == null) {
            notifyDataSetInvalidated();
            return;
        }
        addGroups(cursor);
        int count = cursor.getCount();
        for (int position = 0; position < count;) {
            int[] group = mGroups.get(position);
            if (group == null) {
                mRows.add(new int[] { STAND_ALONE, position, 1, 0 });
                position++;
                continue;
            }
            mRows.add(new int[] { GROUP, position, group[0], group[1] });
            for (int child = 0; group[1] == 1 && child < group[0]; child++) {
                mRows.add(new int[] { CHILD, position + child, 1, 0 });
            }
            position += group[0];
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        if (mCursor == null || position < 0 || position >= mRows.size()) {
            return null;
        }
        mCursor.moveToPosition(mRows.get(position)[1]);
        return mCursor;
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return cursor == null ? 0 : cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position)[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] row = mRows.get(position);
        mCursor.moveToPosition(row[1]);
        View view = convertView;
        if (row[0] == GROUP) {
            if (view == null) {
                view = newGroupView(mContext, parent);
            }
            bindGroupView(view, mContext, mCursor, row[2], row[3] == 1);
        } else if (row[0] == CHILD) {
            if (view == null) {
                view = newChildView(mContext, parent);
            }
            bindChildView(view, mContext, mCursor);
        } else {
            if (view == null) {
                view = newStandAloneView(mContext, parent);
            }
            bindStandAloneView(view, mContext, mCursor);
        }
        return view;
    }
}
