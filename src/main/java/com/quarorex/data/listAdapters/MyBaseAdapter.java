/*
 * Base list adapter that keeps the items, context and a layout resource id for subclasses. Count
 * and items come from the objects list, every item id is 0, and this getView returns null, so each
 * adapter shown here overrides it.
 */
package com.quarorex.data.listAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class MyBaseAdapter<T> extends BaseAdapter
{
    protected ArrayList<T> objects;

    final protected Context context;
    protected final int resourceId;

    public MyBaseAdapter(Context context, int resource, ArrayList<T> objects)
    {
        this.objects = objects;
        this.context = context;
        this.resourceId = resource;
    }

    @Override
    public int getCount()
    {
        return objects.size();
    }

    @Override
    public Object getItem(int position)
    {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return null;
    }

    /**
     * Swaps the list reference only and does not call notifyDataSetChanged, so the caller must do
     * that for the list to redraw.
     */
    public void setNewObjects(ArrayList<T> newObjects)
    {
        this.objects = newObjects;
    }
}
