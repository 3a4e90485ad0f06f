/*
 * Draws random geohash cells from a bounding box without repeating an offset. Each draw picks a
 * step count from the bottom-left cell and records it. If the cell's point falls outside the box,
 * the method recurses to draw again. It returns null once maxSamples offsets have been recorded.
 */
package com.lantetor.xiaomei.google.util;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class BoundingBoxSampler {
	private TwoGeoHashBoundingBox boundingBox;
	private Set<Integer> alreadyUsed = new HashSet<Integer>();
	private int maxSamples;
	private Random rand = new Random();
	
	public BoundingBoxSampler(TwoGeoHashBoundingBox boundingBox) {
		this.boundingBox = boundingBox;
		long stepsBetween = GeoHash.stepsBetween(boundingBox.getBottomLeft(), 
											boundingBox.getTopRight());
		// The step count must fit in an int for Random.nextInt.
		if(stepsBetween > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("This bounding box is too big too sample using this algorithm");
		}
		maxSamples = (int) stepsBetween;
	}

	public BoundingBoxSampler(TwoGeoHashBoundingBox boundingBox, long seed) {
		this(boundingBox);
		rand = new Random(seed);
	}
	
	public TwoGeoHashBoundingBox getBoundingBox() {
		return boundingBox;
	}
	
	public GeoHash next() {
		if(alreadyUsed.size() == maxSamples) {
			return null;
		}
		// Draws an offset from 0 to maxSamples inclusive. For example, with stepsBetween at 3 the
		// offset is one of 0 to 3.
		int toFind = rand.nextInt(maxSamples + 1);
		while(alreadyUsed.contains(toFind)) {
			toFind = rand.nextInt(maxSamples +1 );
		}
		alreadyUsed.add(toFind);
		GeoHash gh = boundingBox.getBottomLeft().next(toFind);
		if(!boundingBox.getBoundingBox().contains(gh.getPoint())) {
			return next();
		}
		return gh;
	}
}
