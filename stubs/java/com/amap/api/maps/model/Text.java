// Stand-in for the AMap SDK's map text: keeps its position and text, draws nothing.
package com.amap.api.maps.model;

import java.util.List;

/** Made by AMap.addText; remove() takes it off the map's list. */
public final class Text {
    private final List<Text> map;
    private final LatLng position;
    private final String text;

    public Text(List<Text> map, TextOptions options) {
        this.map = map;
        this.position = options.position;
        this.text = options.text;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public void remove() {
        map.remove(this);
    }
}
