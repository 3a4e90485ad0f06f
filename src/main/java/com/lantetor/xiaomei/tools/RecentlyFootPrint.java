/*
 * Keeps a singleton window of the last six location fixes and judges a new fix against them.
 * dealNewCoordinate only checks a fix; storing it needs separate calls to addFootPrint and
 * setLastEffective.
 */
package com.lantetor.xiaomei.tools;

import com.lantetor.xiaomei.bean.XmCoordinate;

import java.util.LinkedList;
import java.util.List;

public class RecentlyFootPrint {

	//足迹列表
	private List<XmCoordinate> footPrintList = new LinkedList<>();
	private XmCoordinate lastEffective;//最后一个有效地点
	private final int NUMBER_OF_ARRAY = 6;

	private static RecentlyFootPrint recentlyFootPrint;

	private RecentlyFootPrint(){}

	public static RecentlyFootPrint getInstance(){
		if (recentlyFootPrint == null){
			recentlyFootPrint = new RecentlyFootPrint();
		}
		return recentlyFootPrint;
	}

	public List<XmCoordinate> getFootPrintList() {
		return footPrintList;
	}

	public void addFootPrint(XmCoordinate xmCoordinate){
		footPrintList.add(xmCoordinate);
		// Dropping index 0 removes the oldest entry, keeping at most NUMBER_OF_ARRAY entries with
		// the newest last.
		if (footPrintList.size() > NUMBER_OF_ARRAY){
			footPrintList.remove(0);
		}
	}

	/**
	 * 处理本次定位的点
	 * @param coordinate 本次定位
	 * @param accuracy 定位精准度
	 * @param speed 速度
     * @return 是否有效
     */
	public boolean dealNewCoordinate(XmCoordinate coordinate, double accuracy, double speed){
		if (coordinate == null || ! coordinate.notEmpty()){
			return false;
		}else {
			for (int i = 0; i < footPrintList.size(); i++){
				XmCoordinate footPrint = footPrintList.get(i);
				double distance = footPrint.distanceTo(coordinate);
				// A fix is rejected if it lies within accuracy of any stored fix, or farther than
				// an allowance that shrinks with the index. With six entries, index 0 allows 140
				// and index 5 allows 40. With accuracy 10, a distance of 110 to index 2 fails
				// because the allowance there is 100.
				if (distance < accuracy || distance > 20 * (7 - i)){
					return false;
				}
			}
			// With an empty list, any non-empty coordinate passes.
			return true;
		}
	}

	public XmCoordinate getLastEffective() {
		return lastEffective;
	}

	public void setLastEffective(XmCoordinate lastEffective) {
		this.lastEffective = lastEffective;
	}

}
