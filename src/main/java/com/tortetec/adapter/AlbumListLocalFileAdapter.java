/*
 * Binds the phone's ListItems to list_row_layout rows, with optional check boxes for picking
 * several files. paixu must be called with the same list the adapter shows, because getView reads
 * its headers by position. getView binds the name, time, formatted size and a Glide thumbnail, and
 * in selection mode copies each drawn row's check state into mCheckedData. A row's state comes
 * from checkMap once its box has been touched, and otherwise from the item's isChoose flag.
 * setChecked keeps mCheckedData free of duplicates and reports each change to the one kept
 * listener.
 */
package com.tortetec.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tortetec.LuckyCam.R;
import com.tortetec.album.ListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter for the rows of the phone's own files. Unlike AlbumListAdapter it fetches nothing from
 * the camera: the thumbnail is drawn from the local file itself.
 */
public class AlbumListLocalFileAdapter extends BaseAdapter {
    private ArrayList<ListItem> listData;
    private Context context;
    private OnCheckedDataListener mOnCheckedDataListener;
    /**
     * One entry per position: the header text for the first row of a group, or null for every
     * other row. It stays null until paixu runs.
     */
    private List<String> strs;
    private boolean showCh = false;
    /**
     * Check state keyed by row position, set only when the user touches a box. An entry overrides
     * the item's own isChoose flag.
     */
    private Map<Integer, Boolean> checkMap = new HashMap<>();
    /**
     * Items currently checked, in the order they were checked. The listener receives this same
     * list object.
     */
    private List<ListItem> mCheckedData = new ArrayList<>();

    public AlbumListLocalFileAdapter(Context context, ArrayList<ListItem> listData) {
        this.context = context;
        this.listData = listData;
    }

    /**
     * Builds the group headers from the first word of each item's time; only the first row of a
     * group shows its header. Items without a time (local files have none) show no header.
     */
    public void paixu(ArrayList<ListItem> listData) {
        strs = new ArrayList<>();
        // Takes the text before the first space. For times "A 10:00", "A 11:00", "B 09:00" the
        // headers become ["A", null, "B"].
        Pattern pattern = Pattern.compile("[^ ]+");
        for (int i = 0; i < listData.size(); i++) {
            String s = null;
            Matcher m = pattern.matcher(listData.get(i).getTime());
            // A group word already seen yields null, so only the first row of each group gets a
            // header, even if rows of one group are not adjacent.
            if (m.find() && !strs.contains(m.group(0))) {
                s = m.group(0);
            }
            strs.add(s);
        }
    }

    public void showCheck() {
        showCh = true;
        notifyDataSetChanged();
    }

    public void noShowCheck() {
        showCh = false;
        notifyDataSetChanged();
    }

    /**
     * Only the touch overrides are dropped. mCheckedData keeps its items, and no redraw is
     * requested.
     */
    public void clearCheckedMap() {
        checkMap.clear();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag. Only a new row is looked up
        // and has its camera-only views hidden.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_layout, null);
            holder = new ViewHolder();
            holder.headlineView = view.findViewById(R.id.title);
            holder.tv_size = view.findViewById(R.id.size);
            holder.time = view.findViewById(R.id.tii);
            holder.type_time = view.findViewById(R.id.type_time);
            holder.imageView = view.findViewById(R.id.thumbImage);
            holder.showChoose = view.findViewById(R.id.show_choose);
            // Local files are on the phone already and carry no camera lock or video details.
            view.findViewById(R.id.dow_movie).setVisibility(View.GONE);
            view.findViewById(R.id.dow_photo).setVisibility(View.GONE);
            view.findViewById(R.id.iv_lock).setVisibility(View.GONE);
            view.findViewById(R.id.reslution).setVisibility(View.GONE);
            view.findViewById(R.id.movie_time).setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ListItem item = listData.get(position);
        // Rows fall back to no header before paixu has run or when the list has grown past the
        // headers it built.
        if (strs != null && position < strs.size() && strs.get(position) != null) {
            holder.type_time.setVisibility(View.VISIBLE);
            holder.type_time.setText(strs.get(position));
        } else {
            holder.type_time.setVisibility(View.GONE);
        }
        holder.headlineView.setText(item.getName());
        holder.time.setText(item.getTime());
        // The size must be a decimal byte count; a missing or non-numeric value makes parseLong
        // throw here.
        holder.tv_size.setText(Formatter.formatFileSize(context, Long.parseLong(item.getSize())));
        // The thumbnail is read from the file at url, with the placeholder shown until Glide has
        // loaded it.
        Glide.with(context).load(new File(item.getUrl())).placeholder(context.getDrawable(R.drawable.placeholder)).into(holder.imageView);

        // Select-all marks the items themselves; a touch on a row's box decides for that row. In
        // selection mode the rows drawn checked are the checked data.
        holder.showChoose.setOnCheckedChangeListener(null);
        // A touched box wins over the item's flag. An untouched row shows isChoose.
        Boolean checked = checkMap.get(position);
        boolean isChecked = checked != null ? checked : item.getIsChoose();
        holder.showChoose.setChecked(isChecked);
        holder.showChoose.setVisibility(showCh ? View.VISIBLE : View.GONE);
        // Drawing a row in selection mode adds it to or removes it from mCheckedData, so rows
        // scrolled into view update the checked list.
        if (showCh) {
            setChecked(item, isChecked);
        }
        holder.showChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored by position, not by item, so an override stays with the slot if the list
                // is reordered.
                checkMap.put(position, isChecked);
                setChecked(item, isChecked);
            }
        });
        return view;
    }

    /** Keeps the checked list in step with the boxes and tells the screen when it changes. */
    private void setChecked(ListItem item, boolean isChecked) {
        // add runs only when the item is missing, so checking it twice reports once. Unchecking an
        // absent item makes remove return false, and nothing is reported.
        boolean changed = isChecked ? !mCheckedData.contains(item) && mCheckedData.add(item) : mCheckedData.remove(item);
        if (changed && mOnCheckedDataListener != null) {
            mOnCheckedDataListener.checkedData(mCheckedData);
        }
    }

    /**
     * Only the first listener is kept, as the screen sets it again on every reload.
     */
    public void setOnCheckedDataListener(OnCheckedDataListener listener) {
        if (mOnCheckedDataListener == null) {
            mOnCheckedDataListener = listener;
        }
    }

    /**
     * Holds a row's views once they are found, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView headlineView;
        TextView time;
        TextView tv_size;
        TextView type_time;
        ImageView imageView;
        CheckBox showChoose;
    }

    /**
     * Receives the adapter's own list of checked items after each change, not a copy.
     */
    public interface OnCheckedDataListener {
        void checkedData(List<ListItem> checkedData);
    }
}
