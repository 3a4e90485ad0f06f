/*
 * Keeps scenic ids sorted by distance from the user in two parallel lists, with each id and its
 * distance at the same index. Callers insert pairs, read the nearest by index and build
 * comma-separated id strings for a page of results. Those strings come either from the full order
 * or from a filtered copy made by setTempList.
 */
package com.lantetor.xiaomei.tools;

import java.util.ArrayList;
import java.util.List;

// 将景点按照距离远近排序
public class DistanceLinkedList {

	private List<Integer> scenicListOrderByDistance;//按照距离远近由近到远 依次存储scenicId

	private List<Double> distanceList;//对应scenicId距离用户的距离

	public DistanceLinkedList() {
		scenicListOrderByDistance = new ArrayList<>();
		distanceList = new ArrayList<>();
	}

    //插入排列,此函数返回后，scenicListOrderByDistance里的Integer按distanceList中Double从小到大排列，新插入到合适位置。
	public void insert(Integer scenicId, Double distance) {
		int i = scenicListOrderByDistance.size();
		for (int j = 0; j < scenicListOrderByDistance.size(); j++) {
			// Inserts before the first entry with an equal or larger distance, so a tie goes ahead
			// of existing entries. Example: distances [1.0, 3.0], inserting 3.0 lands at index 1.
			if (distanceList.get(j) >= distance) {
				i = j;
				break;
			}
		}
		scenicListOrderByDistance.add(i, scenicId);
		distanceList.add(i, distance);
	}

	// 获取最近scenic id
	public int getMinScenicId(int index) {
		if (scenicListOrderByDistance.size() == 0)
			return 0;
		return scenicListOrderByDistance.get(index);
	}

	// 最近scenic距离
	public double getMinDistance(int index) {
		if (distanceList.size() == 0) {
			return 0;
		}
		return distanceList.get(index);
	}

	// 获取几个最近的scenic id,从小到大排列
	public String getScenicIDsByDistance(int startIndex, int num) {

		String scenicIDs = "";
		if (scenicListOrderByDistance != null) {
			// Example: ids [7, 3, 9] with startIndex 1 and num 2 give "3,9".
			for (int i = 0; i < num; i++) {
				int index = i + startIndex;
				if (index >= scenicListOrderByDistance.size()) {
					break;
				}

				if (i == num - 1)
					scenicIDs += String.valueOf(scenicListOrderByDistance
							.get(index));
				else
					scenicIDs += String.valueOf(scenicListOrderByDistance
							.get(index)) + ",";
			}
		}
		return scenicIDs;
	}

	private List<Integer> tempList;

	// 设置过滤后的距离链表
	public void setTempList(List<Integer> tempScenicIdList) {

		if (tempList == null)
			tempList = new ArrayList<>();
		if (tempList.size() > 0)
			tempList.clear();
		for (int i = 0; i < scenicListOrderByDistance.size(); i++) {
			// The filtered copy keeps the distance order of the main list, not the order of
			// tempScenicIdList; a null argument leaves it empty.
			if (tempScenicIdList != null && tempScenicIdList.contains(scenicListOrderByDistance.get(i))) {
				tempList.add(scenicListOrderByDistance.get(i));
			}
		}
	}

	//从小到大返回tempList的ScenicId
	public String getScenicIDsByTempDistance(int startIndex, int num) {

		String scenicIDs = "";
		if (tempList != null) {
			for (int i = 0; i < num; i++) {
				int index = i + startIndex;
				if (index >= tempList.size()) {
					break;
				}

				if (i == num - 1)
					scenicIDs += String.valueOf(tempList.get(index));
				else
					scenicIDs += String
							.valueOf(tempList.get(index)) + ",";
			}
		}
		return scenicIDs;
	}
}
