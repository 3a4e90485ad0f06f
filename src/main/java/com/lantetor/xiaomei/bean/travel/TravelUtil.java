package com.lantetor.xiaomei.bean.travel;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.tools.T;

/**
 * Trip themes. The ids are 1-based in the order of ThemeAdapter's grid.
 */
public class TravelUtil {

    /**
     * The name of theme 1 to 6; "" for any other id.
     */
    public static String getTheme(int themeId) {
        switch (themeId) {
            case 1:
                return T.getStringById(R.string.natural_scenery);
            case 2:
                return T.getStringById(R.string.history);
            case 3:
                return T.getStringById(R.string.shopping);
            case 4:
                return T.getStringById(R.string.entertainment);
            case 5:
                return T.getStringById(R.string.trail);
            case 6:
                return T.getStringById(R.string.museum);
            default:
                return "";
        }
    }
}
