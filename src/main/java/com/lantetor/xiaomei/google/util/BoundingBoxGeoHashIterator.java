/*
 * Walks geohashes in GeoHash order from the box's bottom-left cell up to its top-right cell. next
 * returns the current cell, then skips ahead past cells whose point lies outside the box.
 */
package com.lantetor.xiaomei.google.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class BoundingBoxGeoHashIterator implements Iterator<GeoHash> {
	private TwoGeoHashBoundingBox boundingBox;
	private GeoHash current;
	
	public BoundingBoxGeoHashIterator(TwoGeoHashBoundingBox boundingBox) {
		this.boundingBox = boundingBox;
		current = boundingBox.getBottomLeft();
	}
	
	public TwoGeoHashBoundingBox getBoundingBox() {
		return boundingBox;
	}
	
	@Override
	public boolean hasNext() {
		return current.compareTo(boundingBox.getTopRight()) <= 0;
	}

	@Override
	public GeoHash next() {
		GeoHash ret = current;
		if(!hasNext()) {
			throw new NoSuchElementException();
		}
		current = current.next();
		// Skipping stops at the first inside cell, or once past top-right, where hasNext turns
		// false.
		while(hasNext() && !boundingBox.getBoundingBox().contains(current.getPoint())) {
			current = current.next();
		}
		return ret;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
}
