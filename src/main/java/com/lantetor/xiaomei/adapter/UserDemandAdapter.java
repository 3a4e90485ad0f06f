/*
 * Lists the user's travel requests, and each row shows the destination, the duration joined with
 * its day-or-hour unit, and at most two theme names. The backing list may start null: getCount
 * treats that as empty, and addDestination creates the list on the first add. A theme is stored as
 * space-separated numeric ids and mapped to names through TravelUtil. addDestination does not
 * notify the list, so the caller must refresh it.
 */
package com.lantetor.xiaomei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.bean.travel.TravelUtil;
import com.lantetor.xiaomei.bean.travel.UserDemand;
import com.lantetor.xiaomei.tools.T;

import java.util.ArrayList;
import java.util.List;

public class UserDemandAdapter extends BaseAdapter {

    private List<UserDemand> userDemands;

    private Context context;

    public UserDemandAdapter(Context context, List<UserDemand> userDemands) {
        this.userDemands = userDemands;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any demand exists.
        return userDemands == null ? 0 : userDemands.size();
    }

    @Override
    public UserDemand getItem(int position) {
        // -1 stands for no selection; it shows the no_choice toast and returns null. Any other
        // index goes straight to the list.
        if (position == -1) {
            T.showShort(T.getStringById(R.string.no_choice));
            return null;
        }
        return userDemands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserDemand item = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_route_data, null);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            viewHolder.tvTheme = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvName.setText(item.getUserDestination());
        String time = item.getDuration() + item.getDayOrHour();
        viewHolder.tvTime.setText(time);
        String theme = item.getTheme();
        if (!TextUtils.isEmpty(theme)) {
            // Ids are split on spaces and mapped to names: "3" gives name(3), "2 5" gives
            // name(2)、name(5), and "2 5 6" gives name(2)、name(5)... with the rest elided. A string
            // that splits into no parts is shown unchanged.
            theme = theme.split(" ").length == 1 ? getTheme(theme.split(" ")[0]) : (theme
                    .split(" ").length == 2 ? (getTheme(theme.split(" ")[0]) + "、" + getTheme(theme
                    .split(" ")[1])) : (theme.split(" ").length > 2 ? (getTheme(theme.split(" ")[0]) + "、" + getTheme(theme
                    .split(" ")[1]) + "...") : theme));

        } else {
            // Cleared so that a recycled row does not keep the previous demand's themes.
            theme = "";
        }
        viewHolder.tvTheme.setText(theme);
        return convertView;
    }

    private String getTheme(String id) {
        // The id must parse as an integer, or Integer.valueOf throws NumberFormatException.
        return TravelUtil.getTheme(Integer.valueOf(id));
    }

    class ViewHolder {
        TextView tvTheme;
        TextView tvName;
        TextView tvTime;
        ImageView ivDelete;
    }

    public void addDestination(UserDemand userDemand) {
        if (userDemands == null) {
            userDemands = new ArrayList<UserDemand>();
        }
        userDemands.add(userDemand);
    }

    /**
     * Returns the adapter's own list, or null if nothing was ever added, so changes made through
     * it show in the list after a refresh.
     */
    public List<UserDemand> getUserDemands() {
        return userDemands;
    }
}
