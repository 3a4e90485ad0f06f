/*
 * Builds a vertical card from an Area: a 250×200 image loaded from the area's picture, the city
 * name, and the province name added but hidden. The int passed to the constructor is stored as the
 * view's tag. When the card is tapped, that tag is handed to the registered ImageTextOnClick, so
 * callers use it as the item's position.
 */
package com.lantetor.xiaomei.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantetor.xiaomei.bean.Area;
import com.lantetor.xiaomei.tools.UtilPublic;

public class ImageTextLinerLayout extends LinearLayout implements View.OnClickListener {
    private ImageTextOnClick imageTextOnClick;
    public ImageTextLinerLayout(Context context, Area area, int tag) {
        super(context);
        initData(context,area,tag);
    }
    private void initData(Context context,Area area,int tag){
        // Stored boxed as an Integer; onClick casts it back, and v is this layout because it is
        // its own listener.
        setTag(tag);
        setOrientation(LinearLayout.VERTICAL);
        setOnClickListener(this);
        ImageView imageView=new ImageView(context);
        TextView cityText=new TextView(context);
        TextView provinceText=new TextView(context);
        imageView.setLayoutParams(new LayoutParams(250,200));
        UtilPublic.loadImage(context,area.getPicture(),imageView,250,200);
        cityText.setText(area.getCity());
        provinceText.setText(area.getProvince());
        // Still added as a child, so it can be read back later even though it takes no space.
        provinceText.setVisibility(GONE);
        addView(imageView);
        addView(cityText);
        addView(provinceText);
    }

    @Override
    public void onClick(View v) {
        // The listener must be set before the first tap, because there is no null check here.
        imageTextOnClick.clickPosition((int)v.getTag());
    }
    public interface ImageTextOnClick {
        void clickPosition(int position);
    }
    public void setImageTextOnClick(ImageTextOnClick imageTextOnClick){
        this.imageTextOnClick=imageTextOnClick;
    }
}
