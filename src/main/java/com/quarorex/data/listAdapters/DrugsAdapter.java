/*
 * Shows drug name strings, one drugrow layout per item, reusing recycled rows through a ViewHolder
 * that caches the name TextView and applies FontManager's font once per inflated row. Each row
 * then gets a background and padding by position: a single-row style, a top style, a bottom style,
 * or the plain style in between.
 */
package com.quarorex.data.listAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarorex.R;
import com.quarorex.graphics.FontManager;
import com.quarorex.graphics.ResolutionConverter;

import java.util.ArrayList;

public class DrugsAdapter extends MyBaseAdapter<String>
{
    public DrugsAdapter(Context context, int resource, ArrayList<String> objects)
    {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.drugrow, null);

            viewHolder = new ViewHolder(convertView);
            // The holder rides in the tag so later calls with this recycled view skip findViewById
            // and the font change.
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.drugText.setText(objects.get(position));

        ResolutionConverter rc = new ResolutionConverter(context.getApplicationContext());
        // Resets to the plain background and no padding first, because a recycled row may still
        // carry the top or bottom style of its earlier position.
        convertView.setBackgroundResource(R.drawable.tablerowws);
        convertView.setPadding(0,0,0,0);

        // Checked before position == 0 so a one-item list gets the single style, not the top
        // style. Example: with three items, 0 is top, 2 is bottom, 1 keeps the plain style.
        if (position == 0 && objects.size()==1)
        {
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tablerowsinglews));
            convertView.setPadding(0,0,0,0);
        }
        else if (position == 0)
        {
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tablerowtopws));
            // The extra 10dp sits above the first row's content; the bottom row gets it below
            // instead.
            convertView.setPadding(0,rc.dpToPx(10),0,0);
        }
        else if (position == objects.size() - 1)
        {
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tablerowbottomws));
            convertView.setPadding(0,0,0,rc.dpToPx(10));
        }

        return convertView;
    }

    private static class ViewHolder
    {
        public final TextView drugText;

        public ViewHolder(View v)
        {
            this.drugText = (TextView) v.findViewById(R.id.drugNameTxt);
            FontManager.changeFont(this.drugText);
        }
    }
}
