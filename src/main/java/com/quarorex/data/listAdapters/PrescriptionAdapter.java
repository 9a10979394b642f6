/*
 * Lists Prescription models with the new_drug_row layout, showing a drug name and a status icon
 * per row. A ViewHolder with the name text, trash icon and status icon is made for each newly
 * inflated row and read back from the tag on recycled ones. The name comes from the PL drug when
 * present, else the EN drug, else a fixed fallback text; the icon's image level encodes shared,
 * guest or unshared-owner state. The list reloader, list view and observed flag are only stored by
 * their setters here.
 */
package com.quarorex.data.listAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarorex.R;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.graphics.ListReloader;

import java.util.ArrayList;

public class PrescriptionAdapter extends MyBaseAdapter<Prescription>
{
    ListReloader listReloader;
    ListView listView;

    boolean observed;

    public PrescriptionAdapter(Context context, int resource, ArrayList<Prescription> objects)
    {
        super(context, resource, objects);
    }

    public void setObserved(boolean isObserved)
    {
        this.observed = isObserved;
    }

    public void setListReloader(ListReloader lR)
    {
        this.listReloader = lR;
    }

    public void setListView(ListView listV)
    {
        this.listView = listV;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.new_drug_row, null);
            viewHolder = new ViewHolder();

            viewHolder.prescriptionName = (TextView) convertView.findViewById(R.id.drug_row_drug_name);
            viewHolder.trashIcon = (ImageView) convertView.findViewById(R.id.drug_row_trash_icon);
            viewHolder.sharedStatusIcon = (ImageView) convertView.findViewById(R.id.drug_row_status_icon);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Prescription p = objects.get(position);

        String drugName;
        // A prescription with neither drugPl nor drugEn set still gets a row, labelled "unknown
        // drug".
        if (p.drugPl == null && p.drugEn == null)
        {
            drugName = "unknown drug";
        }
        else
        {
            if (p.drugPl != null)
            {
                drugName = p.drugPl.name;
            }
            else
            {
                drugName = p.drugEn.name;
            }
        }

        viewHolder.prescriptionName.setText(drugName);

        // Level 1 for shared takes precedence over ownership; otherwise 0 marks a guest entry and
        // 2 an owner's unshared one, so the icon drawable must define these three levels.
        if (p.shared)
        {
            // shared
            viewHolder.sharedStatusIcon.setImageLevel(1);
        }
        else
        {
            if (!p.isOwner)
            {
                // guest
                viewHolder.sharedStatusIcon.setImageLevel(0);
            }
            else
            {
                // owner, not shared
                viewHolder.sharedStatusIcon.setImageLevel(2);
            }
        }

        return convertView;
    }

    @Override
    public void setNewObjects(ArrayList<Prescription> newObjects)
    {
        super.setNewObjects(newObjects);
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder
    {
        public TextView prescriptionName;
        public ImageView trashIcon;
        public ImageView sharedStatusIcon;
    }
}
