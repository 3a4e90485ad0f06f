// Stand-in for the AMap SDK's map text options.
package com.amap.api.maps.model;

public final class TextOptions {
    LatLng position;
    String text;

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    /** The text is never drawn, so its colours and size are not kept. */
    public TextOptions fontColor(int color) {
        return this;
    }

    public TextOptions backgroundColor(int color) {
        return this;
    }

    public TextOptions fontSize(int size) {
        return this;
    }
}
