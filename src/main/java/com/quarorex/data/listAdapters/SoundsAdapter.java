/*
 * Shows sound names where tapping a row plays its sound and marks that row as the single selected
 * one. The selected list runs parallel to the items and is read out through getSelected; toSounds,
 * set by setRowSound, gives the sound resource id for each position. Every getView inflates a
 * fresh sound_row, picks a background by position (single, top, bottom or plain) and attaches a
 * ToggleSelectionOnClick that remembers the base background's name, whose "hover" variant marks a
 * selected row. setRowSound must be called before the first getView and setListView before the
 * first click.
 */
package com.quarorex.data.listAdapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quarorex.R;
import com.quarorex.graphics.FontManager;
import com.quarorex.graphics.ResolutionConverter;
import com.quarorex.tools.MyLog;

import java.util.ArrayList;

public class SoundsAdapter extends MyBaseAdapter<String>
{
    /**
     * One flag per item, all false at construction; it is sized once from the constructor's list
     * and setNewObjects does not resize it.
     */
    final ArrayList<Boolean> selected = new ArrayList<Boolean>();
    ListView listView;
    ArrayList<Integer> toSounds;

    public SoundsAdapter(Context context, int resource, ArrayList<String> objects)
    {
        super(context, resource, objects);

        for (int i = 0; i < objects.size(); i++)
        {
            selected.add(false);
        }
    }

    public void setListView(ListView listView)
    {
        this.listView = listView;
    }

    public void setRowSound(ArrayList<Integer> toSounds)
    {
        this.toSounds = toSounds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // No convertView reuse: each call inflates a new row, so the click listener and the hover
        // background are rebuilt from the selected flags every time.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.sound_row, null);
        ResolutionConverter rc = new ResolutionConverter(context.getApplicationContext());

        int bg = R.drawable.tablerow;
        // bgS must match the drawable's resource name exactly, because the click handler finds the
        // plain and hover variants by name through getIdentifier; for example "tablerowtop"
        // becomes "tablerowtophover".
        String bgS = "tablerow";
        ViewHolder viewHolder = new ViewHolder(row);

        row.setTag(viewHolder);

        if (position == 0 && objects.size() == 1)
        {
            row.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tablerowsingle));
            row.setPadding(0, 0, 0, 0);
            bg = R.drawable.tablerowsingle;
            bgS = "tablerowsingle";
        }
        else if (position == 0)
        {
            row.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tablerowtop));
            row.setPadding(0, rc.dpToPx(10), 0, 0);
            bg = R.drawable.tablerowtop;
            bgS = "tablerowtop";
        }
        else if (position == objects.size() - 1)
        {
            row.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tablerowbottom));
            row.setPadding(0, 0, 0, rc.dpToPx(10));
            bg = R.drawable.tablerowbottom;
            bgS = "tablerowbottom";
        }

        viewHolder.soundName.setText("" + objects.get(position));

        // toSounds needs an entry at every position, or get(position) throws.
        row.setOnClickListener(new ToggleSelectionOnClick(bg, bgS, position, row, toSounds.get(position)));

        return row;
    }

    public ArrayList<Boolean> getSelected()
    {
        return this.selected;
    }

    private class ToggleSelectionOnClick implements View.OnClickListener
    {
        final int drawable;
        final String drawableString;
        final int position;
        final int soundToPlay;

        public ToggleSelectionOnClick(int drawable, String drawableString, int position, View v, int soundToPlay)
        {
            this.drawable = drawable;
            this.drawableString = drawableString;
            this.position = position;
            this.soundToPlay = soundToPlay;

            // Restores the hover background on a rebuilt row whose position is selected, so the
            // selection survives invalidateViews and scrolling.
            if (selected.get(position))
            {
                v.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier
                        (drawableString +
                                "hover", "drawable", context.getPackageName())));
            }
        }

        @Override
        public void onClick(View v)
        {
            ViewHolder vH = (ViewHolder) v.getTag();
            // Compares constant states to tell whether the row still shows its base background,
            // meaning it is unselected; a match selects the row, anything else deselects it.
            if (v.getBackground().getConstantState().equals(context.getResources().getDrawable(drawable)
                    .getConstantState()))
            {

                // Clearing every flag before setting this one keeps at most one row selected;
                // invalidateViews below rebuilds the other rows from these flags, dropping their
                // hover look.
                for (int i = 0; i < selected.size(); i++)
                {
                    selected.set(i, false);
                }

                // soundToPlay must be a playable resource. MediaPlayer.create returns null
                // otherwise, and the calls on it would then throw.
                MediaPlayer mp = MediaPlayer.create(context, soundToPlay);
                // each preview releases its own player once played out
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mp.start();

                selected.set(position, true);
                listView.invalidateViews();
                MyLog.i("TOUCH", "touched");

                v.setBackgroundDrawable(context.getResources().getDrawable(context.getResources().getIdentifier
                        (drawableString +
                                "hover", "drawable", context.getPackageName())));

                vH.soundName.setTextColor(context.getResources().getColor(android.R.color.black));
                selected.set(position, true);
            }
            else
            {
                // Deselecting restores the base drawable by name and clears only this row's flag;
                // no sound plays.
                v.setBackgroundResource(context.getResources().getIdentifier(drawableString, "drawable", context
                        .getPackageName()));
                vH.soundName.setTextColor(context.getResources().getColor(android.R.color.black));
                selected.set(position, false);
            }
        }
    }

    private class ViewHolder
    {
        public final TextView soundName;

        public ViewHolder(View row)
        {
            this.soundName = (TextView) row.findViewById(R.id.soundName);
            FontManager.changeFont(this.soundName);
        }
    }
}
