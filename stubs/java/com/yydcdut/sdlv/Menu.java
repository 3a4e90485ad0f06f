// Stand-in for the SlideAndDragListView library's Menu (not served by any registry): a row's slide menu; see README.
package com.yydcdut.sdlv;

/**
 * The slide menu of SlideAndDragListView rows. The app's menu has no buttons, so this stand-in
 * holds none and a swipe reveals nothing; the constructor's flag is not used.
 */
public class Menu {

    public Menu(boolean wrapContent) {
    }
}
