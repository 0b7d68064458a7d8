package com.mivorio.dev9483.app93579;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * A PagerAdapter that wraps a Cursor
 */
public abstract class CursorPagerAdapter extends FragmentPagerAdapter
{
    protected boolean cursorValid;
    protected Cursor cursor;
    protected Context context;
    protected int idColumnIndex;
    protected HashMap<Object, Integer> fragmentIds = new HashMap<Object, Integer>();
    protected SparseIntArray positionIds;

    /**
     * Constructor.
     *
     * @param context The host {@link Activity} or {@link Fragment}.
     * @param cursor  The {@link Cursor} to be used to access a data set.
     */
    public CursorPagerAdapter(Context context, FragmentManager sfm, Cursor cursor)
    {
        super(sfm);

        cursorValid = cursor != null;
        this.cursor = cursor;
        this.context = context;
        // A non-null cursor must have an _id column, or getColumnIndexOrThrow throws
        // IllegalArgumentException.
        idColumnIndex = cursor != null ? cursor.getColumnIndexOrThrow("_id") : -1;
    }

    /**
     * Clean up the fragment ID back-reference.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Drops the mapping so the map does not keep destroyed fragments.
        fragmentIds.remove(object);

        super.destroyItem(container, position, object);
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The number of items.
     */
    @Override
    public int getCount()
    {
        return cursorValid ? cursor.getCount() : 0;
    }

    /**
     * This is the method that turns the Cursor data into Fragment instances.
     *
     * @param position The position of the cursor.
     * @return Returns an instance of a Fragment.  The wrapped Cursor is positioned at the position
     * accordingly before the call.
     */
    @Override
    public Fragment getItem(int position)
    {
        if (!cursorValid) return null;
        cursor.moveToPosition(position);
        return newFragment(context, cursor);
    }

    /**
     * Returns the position mapped to the item's cursor id, or POSITION_NONE if there is none.
     */
    @Override
    public int getItemPosition(Object item)
    {
        Integer id = fragmentIds.get(item);
        // positionIds maps cursor ids to positions. When it is unset or the id is unmapped, the
        // pager treats the item as removed.
        return id != null && positionIds != null
            ? positionIds.get(id, POSITION_NONE)
            : POSITION_NONE;
    }

    /**
     * Returns the cursor's _id for the item at the position.
     */
    public long getItemId(int position)
    {
        // Falls back to the position-based id when the cursor is invalid or cannot reach the row.
        return cursorValid && cursor.moveToPosition(position)
            ? cursor.getInt(idColumnIndex)
            : position;
    }

    /**
     * Instantiates the item at the position and records its cursor id.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        if (!cursorValid)
        {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position))
        {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        // The id is read while the cursor sits on this row, before super may call getItem.
        int id = cursor.getInt(idColumnIndex);
        Object item = super.instantiateItem(container, position);
        // Maps the fragment to its row id so getItemPosition can locate it after the data changes.
        fragmentIds.put(item, id);

        return item;
    }

    public abstract Fragment newFragment(Context context, Cursor cursor);
}
