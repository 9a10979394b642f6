/*
 * Adapter showing a list of strings, one per inflated drugrow layout, with a section index for
 * fast scrolling. getSections exposes the letters of mSections as labels, and
 * getPositionForSection maps a section back to a list position by comparing items' first
 * characters through StringMatcher.
 */
package com.quarorex.graphics.indexlistview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quarorex.R;

import java.util.ArrayList;

public class ContentAdapter extends BaseAdapter implements SectionIndexer {
    public static String TAG = "ContentAdapter";
    private final Context context;
    private final ArrayList<String> stringArray;
    /**
     * Thirteen letters from A to Y, skipping every second letter; a section index is a position in
     * this string.
     */
    private static final String mSections = "ACEGIKMOQSUWY";

    public
    ContentAdapter(Context _context, ArrayList<String> arr) {
        stringArray = arr;
        context = _context;
    }

    /**
     * Walks from the requested section down to 0, returning the first item whose first character
     * matches; index 0 is tested against the digits 0 to 9 rather than its letter. For section 2
     * (E) it tries E, then C, then the digits, and returns 0 if nothing matches. Items must be
     * non-empty, since charAt(0) is read.
     */
    public int getPositionForSection(int section) {
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    // For numeric section
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(getItem(j).charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(getItem(j).charAt(0)), String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    public int getSectionForPosition(int position) {
        return 0;
    }

    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    @Override
    public int getCount() {
        return stringArray.size();
    }

    @Override
    public String getItem(int position) {
        return stringArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder {
        TextView drugName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            // The context must be an Activity, because it is cast to one to obtain the inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.drugrow, null);
            viewHolder = new ViewHolder();
            viewHolder.drugName = (TextView) convertView.findViewById(R.id.drugNameTxt);
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows reuse the holder stored in their tag, skipping findViewById.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String drugName = stringArray.get(position);
        viewHolder.drugName.setText(drugName);


        return convertView;
    }
}
