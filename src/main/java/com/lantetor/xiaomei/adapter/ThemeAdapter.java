/*
 * Shows a fixed set of six travel themes, each with a normal icon, a highlighted icon and a label,
 * and tracks which themes are selected. Selection lives in the ThemeItem array. changeState
 * toggles one theme, changePosition replaces the whole selection from comma-separated 1-based ids,
 * and getThemes writes the selection back out as space-separated 1-based ids. Only
 * setAllThemesEmpty calls notifyDataSetChanged, so callers must refresh the view themselves after
 * changeState or changePosition.
 */
package com.lantetor.xiaomei.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.tools.T;

public class ThemeAdapter extends BaseAdapter {
    /**
     * Sizes both the array and getCount, so it must match the number of items the constructor
     * fills.
     */
    private int themeCount = 6;
    private ThemeItem[] items;
    private Activity activity;

    public ThemeAdapter(Activity activity) {
        this.activity = activity;
        items = new ThemeItem[themeCount];
        items[0] = new ThemeItem(R.mipmap.ic_natural_scenery, R.mipmap.ic_natural_scenery1, R.string.natural_scenery);
        items[1] = new ThemeItem(R.mipmap.ic_humanities, R.mipmap.ic_humanities1, R.string.history);
        items[2] = new ThemeItem(R.mipmap.ic_shopping, R.mipmap.ic_shopping1, R.string.shopping);
        items[3] = new ThemeItem(R.mipmap.ic_entertainment, R.mipmap.ic_entertainment1, R.string.entertainment);
        items[4] = new ThemeItem(R.mipmap.ic_trail, R.mipmap.ic_trail1, R.string.trail);
        items[5] = new ThemeItem(R.mipmap.ic_museum, R.mipmap.ic_museum1, R.string.museum);
    }

    @Override
    public int getCount() {
        return themeCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.theme_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.img);
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ThemeItem themeItem = items[position];
        // setSelected mirrors the flag on the view, so any state-based drawable or style follows
        // the selection as well as the swapped icon.
        if (themeItem.selected) {
            holder.imageView.setImageResource(themeItem.picActive);
            holder.imageView.setSelected(true);
        } else {
            holder.imageView.setImageResource(themeItem.pic);
            holder.imageView.setSelected(false);
        }
        holder.textView.setText(T.getStringById(themeItem.text));
        return convertView;
    }

    /**
     * position is a 0-based array index, unlike the 1-based ids used by changePosition and
     * getThemes.
     */
    public void changeState(int position) {
        items[position].selected = !items[position].selected;
    }

    /**
     * Clears all themes first, then selects each 1-based id: "1,3" selects items[0] and items[2].
     * A null or empty string leaves nothing selected, and an id that is not a number or lies
     * outside 1..6 throws.
     */
    public void changePosition(String ids) {
        for (ThemeItem item : items) {
            item.selected = false;
        }
        if (!TextUtils.isEmpty(ids)) {
            String[] temp = ids.split(",");
            for (String i : temp) {
                items[Integer.valueOf(i) - 1].selected = true;
            }
        }
    }

    /**
     * Builds 1-based ids in array order with a space after each, then drops the final space: items
     * 0 and 2 give "1 3", and no selection gives "". Note that this output is space-separated,
     * while changePosition parses commas.
     */
    public String getThemes() {
        StringBuilder themes = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (items[i].selected) {
                themes.append(i + 1);
                themes.append(" ");
            }
        }
        if (themes.length() > 0) {
            return themes.substring(0, themes.length() - 1);
        }
        return themes.toString();
    }

    /**
     * The only mutator here that also redraws the list.
     */
    public void setAllThemesEmpty() {
        for (int i = 0; i < items.length; i++) {
            items[i].selected = false;
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

    /**
     * pic, picActive and text hold resource ids; text is resolved through T.getStringById when the
     * row is bound.
     */
    private class ThemeItem {
        int pic;
        int picActive;
        int text;
        boolean selected = false;

        ThemeItem(int pic, int picActive, int text) {
            this.pic = pic;
            this.picActive = picActive;
            this.text = text;
        }
    }
}
