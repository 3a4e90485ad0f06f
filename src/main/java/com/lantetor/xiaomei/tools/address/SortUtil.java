package com.lantetor.xiaomei.tools.address;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.icu.text.AlphabeticIndex;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.RouteCustomizationActivity1;
import com.lantetor.xiaomei.bean.AllCitiesOrScenic;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.unit.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows all cities or all scenic areas as an A-to-Z list (by pinyin initial, under a letter
 * header each) in the ListView R.id.lv_sort of the given view, with a letter bar in the
 * LinearLayout R.id.ll_letter_index that jumps to a letter. Picking a name hands it on as a
 * destination ("destination", "type" 区域 or 景区, and "theme" for a scenic area): as the result
 * of an activity started for a result, else by opening RouteCustomizationActivity1.
 */
public class SortUtil {

    private final Activity activity;
    private AllCitiesOrScenic data;
    private boolean isScenic;
    private final ListView lvSort;
    private final LinearLayout llLetterIndex;

    /**
     * Rows in display order: a letter header (String) or the index of a name (Integer) in the
     * data's arrays.
     */
    private final List<Object> rows = new ArrayList<>();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof String ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return rows.get(position) instanceof Integer;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = (TextView) convertView;
            Object row = rows.get(position);
            boolean header = row instanceof String;
            if (textView == null) {
                textView = new TextView(activity);
                if (header) {
                    textView.setBackgroundColor(Color.parseColor("#EEEEEE"));
                    textView.setTextColor(Color.parseColor("#37A6FF"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    textView.setPadding(DensityUtil.dip2px(15), DensityUtil.dip2px(4), 0, DensityUtil.dip2px(4));
                } else {
                    textView.setTextColor(Color.parseColor("#333333"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    textView.setPadding(DensityUtil.dip2px(15), DensityUtil.dip2px(12), 0, DensityUtil.dip2px(12));
                }
            }
            textView.setText(header ? (String) row : names()[(Integer) row]);
            return textView;
        }
    };

    public SortUtil(Activity activity, AllCitiesOrScenic data, boolean isScenic, View view) {
        this.activity = activity;
        this.data = data;
        this.isScenic = isScenic;
        lvSort = (ListView) view.findViewById(R.id.lv_sort);
        llLetterIndex = (LinearLayout) view.findViewById(R.id.ll_letter_index);
        lvSort.setAdapter(adapter);
        lvSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose((Integer) rows.get(position));
            }
        });
    }

    /**
     * Shows the cities of CommonData.allCities (the data given at construction while that is
     * unset).
     */
    public void freshCitiesData() {
        isScenic = false;
        if (CommonData.allCities != null) {
            data = CommonData.allCities;
        }
        fresh();
    }

    /**
     * Shows the scenic areas of CommonData.allScenics.
     */
    public void freshScenicData() {
        isScenic = true;
        data = CommonData.allScenics;
        fresh();
    }

    /**
     * The names shown: scenic area names or cities; none while there is no data.
     */
    private String[] names() {
        String[] names = data == null ? null : (isScenic ? data.getScenicName() : data.getCities());
        return names == null ? new String[0] : names;
    }

    private void fresh() {
        rows.clear();
        llLetterIndex.removeAllViews();
        String[] names = names();
        AlphabeticIndex<Integer> index = new AlphabeticIndex<Integer>(Locale.CHINESE);
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null) {
                index.addRecord(names[i], i);
            }
        }
        for (AlphabeticIndex.Bucket<Integer> bucket : index) {
            if (bucket.size() == 0) continue;
            // Names that start with no letter (digits, signs) go under "#".
            String letter = bucket.getLabelType() == AlphabeticIndex.Bucket.LabelType.NORMAL
                    ? bucket.getLabel() : "#";
            addLetter(letter, rows.size());
            rows.add(letter);
            for (AlphabeticIndex.Record<Integer> record : bucket) {
                rows.add(record.getData());
            }
        }
        adapter.notifyDataSetChanged();
        lvSort.setSelection(0);
    }

    /**
     * A letter in the bar that scrolls the list to its header row.
     */
    private void addLetter(String letter, final int headerRow) {
        TextView textView = new TextView(activity);
        textView.setText(letter);
        textView.setTextColor(Color.parseColor("#37A6FF"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setPadding(DensityUtil.dip2px(6), DensityUtil.dip2px(1), DensityUtil.dip2px(6), DensityUtil.dip2px(1));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvSort.setSelection(headerRow);
            }
        });
        llLetterIndex.addView(textView);
    }

    private void choose(int nameIndex) {
        Intent intent = new Intent();
        intent.putExtra("destination", names()[nameIndex]);
        if (isScenic) {
            intent.putExtra("type", "景区");
            intent.putExtra("theme", data.getTheme()[nameIndex]);
        } else {
            intent.putExtra("type", "区域");
        }
        if (activity.getCallingActivity() != null) {
            activity.setResult(RouteCustomizationActivity1.ADD_DESTINATION, intent);
            activity.finish();
        } else {
            intent.setClass(activity, RouteCustomizationActivity1.class);
            activity.startActivity(intent);
        }
    }
}
