/*
 * Lets the user pick a destination from either the scenic-spot list or the city list, chosen by
 * the "isScenic" extra, filtering names as they type and showing past picks from a stored history.
 * The list never holds names: allPosition holds indices into the active name array, and getName
 * maps each row back through it, so setAdapterData (filter) and setHistoryAdapter (history) refill
 * allPosition and then refresh the one adapter. A pick appends its index to the persisted history
 * for the current mode and either returns the name to the caller or opens route customization.
 */
package com.lantetor.xiaomei.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.AllCitiesOrScenic;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.SharePreferenceData;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe:选择目的地
 */

public class PlanSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnLayoutChangeListener
{
    private ListView search_lv;
    private ImageView return_iv;
    private EditText search_et;
    private TextView tvCleanHistory,tvHistory;
    private BaseAdapter adapter;
    /**
     * Comma-separated data-array indices of past picks, e.g. "3,12,1", loaded from and saved to
     * shared preferences under "scenicHistory" and "areaHistory".
     */
    private String scenicHistory,areaHistory;
    private boolean isScenic;
	private AllCitiesOrScenic allData;
    /**
     * Indices into the active name array, in display order; each list row shows the name at the
     * index stored in that row's slot.
     */
    private List<Integer> allPosition;
	private LinearLayout rootLayout;
	private int screenHeight=0;
	private int keyHeight=0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_put_search);
        initView();
        initData();
    }

    private void initData()
    {
        scenicHistory = SharePreferenceData.getInstance().getShareData("scenicHistory");
        areaHistory = SharePreferenceData.getInstance().getShareData("areaHistory");
		allPosition=new ArrayList<Integer>();
        // The mode decides which array is searched and which history key is read and written; it
        // is fixed for the life of the screen.
        isScenic = getIntent().getBooleanExtra("isScenic",false);
		if(isScenic)
		{
			allData=CommonData.allScenics;
		}else
		{
			allData=CommonData.allCities;
		}
        // An empty keyword matches every name, so the screen opens on the full list.
        setAdapterData("");
    }

    /**
     *初始化布局
     */
    public void initView()
    {
        search_lv = findViewById(R.id.lv_search);
        return_iv = findViewById(R.id.iv_return);
        search_et = findViewById(R.id.et_search);
		rootLayout = findViewById(R.id.root_layout);
        tvHistory = findViewById(R.id.tv_history);
        tvCleanHistory = findViewById(R.id.tv_clean_history);
        registerBtn(return_iv,tvCleanHistory);
        search_lv.setOnItemClickListener(this);
        search_et.addTextChangedListener(textWatcher);
        registerBtn(search_et);  //点击输入框时显示历史记录

		// Any layout change of more than a third of the screen height is treated as the soft
		// keyboard opening or closing; on a 1920-pixel screen keyHeight is 640.
		this.screenHeight=this.getWindowManager().getDefaultDisplay().getHeight();
		this.keyHeight=screenHeight/3;
		rootLayout.addOnLayoutChangeListener(this);
    }

    private void loadAdapter()
    {
        adapter = new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                // The row count follows allPosition, so refilling it and notifying the adapter is
                // enough to change what is shown.
                return allPosition.size();
            }

            @Override
            public Integer getItem(int position)
            {
                return position;
            }

            @Override
            public long getItemId(int position)
            {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                ViewHolder holder;
                if (convertView == null)
                {
                    holder = new ViewHolder();
                    convertView = View.inflate(PlanSearchActivity.this, R.layout.activity_history_record, null);
                    holder.tv = convertView.findViewById(R.id.tv_history);
                    convertView.setTag(holder);
                } else
                {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.tv.setText(getName(position));
                return convertView;
            }

            class ViewHolder
            {
                TextView tv;
            }
        };
        search_lv.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        hideSoftInput(view);
        Intent intent = new Intent();
        intent.putExtra("destination",getName(position));
        // The chosen row's data index as text, used to test and extend the history string.
        String index = ""+String.valueOf(allPosition.get(position));
        if(isScenic)
        {
            intent.putExtra("type","景区");
			intent.putExtra("theme",allData.getTheme()[allPosition.get(position)]);
            // Wrapping both sides in commas makes the test match whole entries only: with history
            // "3,12" and index "1", ",3,12," does not contain ",1,", so "1" is appended to give
            // "3,12,1", while index "12" is skipped as already present.
            if(!(","+scenicHistory+",").contains(","+index+","))
            {
                if(!TextUtils.isEmpty(scenicHistory))
                {
                    scenicHistory += ",";
                }
                scenicHistory+=String.valueOf(allPosition.get(position));
				SharePreferenceData.getInstance().addShareData("scenicHistory",scenicHistory);
            }
        }else
        {
            intent.putExtra("type","区域");
            if(!(","+areaHistory+",").contains(","+index+","))
            {
                if(!TextUtils.isEmpty(areaHistory))
                {
                    areaHistory += ",";
                }
                areaHistory += String.valueOf(allPosition.get(position));
				SharePreferenceData.getInstance().addShareData("areaHistory",areaHistory);
            }
        }

        // When a caller passed "fromActivity", the name goes back as a result with code
        // ADD_DESTINATION; otherwise route customization is started with it. The screen closes in
        // both cases.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("fromActivity")))
        {
            intent.setClass(this,DestinationActivity.class);
            setResult(RouteCustomizationActivity1.ADD_DESTINATION,intent);
        }else
        {
            intent.setClass(this,RouteCustomizationActivity1.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 获取点击的 item name
     */
    private String getName(int position)
    {
        // Maps a list row to its name through allPosition: after filtering gives allPosition
        // [2,5], row 1 shows element 5 of the scenic or city array.
        return (isScenic? allData.getScenicName():allData.getCities())[allPosition.get(position)];
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.iv_return:
                hideSoftInput(v);
                finish();
                break;
            case R.id.et_search:
                // History is shown only when the current mode has stored entries; otherwise a tap
                // on the field leaves the filtered list alone.
                if(isScenic && !TextUtils.isEmpty(scenicHistory)
					|| !isScenic && !TextUtils.isEmpty(areaHistory))
                {
                    tvHistory.setVisibility(View.VISIBLE);
                    tvCleanHistory.setVisibility(View.VISIBLE);
                    setHistoryAdapter();
                }
                break;
            case R.id.tv_clean_history:
                if(isScenic)
                {
					// Both the stored value and the in-memory copy are cleared, so a later pick
					// starts a new history without a leading comma.
					SharePreferenceData.getInstance().addShareData("scenicHistory","");
                    scenicHistory = "";
                }else
                {
					SharePreferenceData.getInstance().addShareData("areaHistory","");
                    areaHistory = "";
                }
                // Reloads the full list and hides the history labels that were showing.
                setAdapterData("");
                break;
        }
    }

    private void freshAdapter()
    {
        // The first call builds and attaches the adapter; later calls only notify it, because it
        // reads allPosition directly.
        if(adapter!=null)
        {
            adapter.notifyDataSetChanged();
        }else
        {
            loadAdapter();
        }
    }
	
	private void setAdapterData(String value)
	{
		tvHistory.setVisibility(View.GONE);
        tvCleanHistory.setVisibility(View.GONE);
		// Spaces are removed from the input before matching, so "West Lake" is searched as
		// "WestLake".
		String keyword= value.replace(" ","");
		allPosition.clear();
		if(isScenic)
		{
			for (int i=0;i<allData.getScenicName().length;i++)
			{
				// Plain substring match; an empty keyword matches every name.
				if(allData.getScenicName()[i].contains(keyword))
				{
					allPosition.add(i);
				}
			}
		}else
		{
			for (int i=0;i< allData.getCities().length;i++)
			{
				if(allData.getCities()[i].contains(keyword))
				{
					allPosition.add(i);
				}
			}
		}
        freshAdapter();
    }
    private void setHistoryAdapter()
    {
        allPosition.clear();
        if(isScenic)
        {
            if(!TextUtils.isEmpty(scenicHistory))
            {
                // Entries are restored in the order they were picked; each must be an integer as
                // written by onItemClick.
                String[] entries=scenicHistory.split(",");
                for (String entry : entries) {
                    allPosition.add(Integer.parseInt(entry));
                }
            }
        }else
        {
            if(!TextUtils.isEmpty(areaHistory))
            {
                String[] entries=areaHistory.split(",");
                for (String entry : entries) {
                    allPosition.add(Integer.parseInt(entry));
                }
            }
        }
        freshAdapter();
    }
    
    @Override
	protected void onDestroy() 
	{
		super.onDestroy();
		cleanListCache(allPosition);
	}

   private TextWatcher textWatcher=new TextWatcher()
   {
       @Override
       public void beforeTextChanged(CharSequence s, int start, int count, int after) {

       }

       @Override
       public void onTextChanged(CharSequence s, int start, int before, int count)
       {
            // Every edit refilters from the whole array rather than from the previous result.
            String key= s.toString();
            setAdapterData(key);
           tvHistory.setVisibility(View.GONE);
           tvCleanHistory.setVisibility(View.GONE);
       }

       @Override
       public void afterTextChanged(Editable s) {

       }
   };

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		// The zero checks skip the first layout pass, when there is no previous bottom to compare
		// with.
		if(oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight))
		{
			// 软键盘弹出
		}
		else if(oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyHeight))
		{
			// 软键盘收起
			if(TextUtils.isEmpty(search_et.getText().toString()))
			{
				setAdapterData("");
			}
		}
	}

}
