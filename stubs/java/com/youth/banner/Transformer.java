// Stand-in for the youth Banner 1.x library's page transformers (not served by any registry); see README.
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

/** The page turn effects Banner.setBannerAnimation takes. */
public abstract class Transformer implements ViewPager.PageTransformer {

    /** Each page turns away around its outer edge, like the faces of a cube seen from outside. */
    public static final Transformer CubeOut = new Transformer() {
        @Override
        public void transformPage(View page, float position) {
            page.setPivotX(position < 0 ? page.getWidth() : 0);
            page.setPivotY(page.getHeight() * 0.5f);
            page.setRotationY(90f * position);
        }
    };
}
