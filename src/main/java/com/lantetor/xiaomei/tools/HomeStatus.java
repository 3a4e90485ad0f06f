/*
 * Holds process-wide guide state in a lazily created singleton: the scenic area being viewed, the
 * area being played, the current spot, and flags for auto guide and update completion. Played
 * spots are written through a VisitedSpotDao built on the MapActivity instance. After each insert,
 * and on the first lookup, the whole table is reread into visitedList, so isPlayed answers from
 * that in-memory list instead of querying.
 */
package com.lantetor.xiaomei.tools;

import android.text.TextUtils;

import com.lantetor.xiaomei.activities.MapActivity;
import com.lantetor.xiaomei.sqlite.VisitedSpot;
import com.lantetor.xiaomei.sqlite.VisitedSpotDao;

import java.util.List;

public class HomeStatus {

	/**
	 * Created on first getInstance call, with no locking.
	 */
	private static HomeStatus homeStatus;

	private String curSid;//current scenic area id
	private String curPid;//current point id, the spot id that addPlayedSpot stores
	private String playSid;//playing scenic area id
	private boolean autoGuide = false;
	private boolean isUpdateOver = false;
	private VisitedSpotDao visitedSpotDao;
	/**
	 * Cache of every row returned by visitedSpotDao.find(); dbVisitedToLocal replaces it.
	 */
	private List<VisitedSpot> visitedList;

	private HomeStatus(){}

	public static HomeStatus getInstance(){
		if (homeStatus == null){
			homeStatus = new HomeStatus();
		}
		return homeStatus;
	}

	public boolean isPlaying(){
		return playSid != null;
	}

	public boolean isAutoPlay() {
		// True when the area being played matches the area being viewed, as judged by
		// UtilPublic.strEquals.
		return UtilPublic.strEquals(playSid, curSid);
	}

	public void addPlayedSpot(String sid){
		if (this.visitedSpotDao == null){
			this.visitedSpotDao = new VisitedSpotDao(MapActivity.getInstance());
		}
		VisitedSpot visitedSpot = new VisitedSpot();
		visitedSpot.setSpotId(sid);
		this.visitedSpotDao.insert(visitedSpot);
		// Reread the table so the cached list includes the row just inserted.
		dbVisitedToLocal();
	}

	public boolean isPlayed(String spotId){
		if (this.visitedSpotDao == null){
			this.visitedSpotDao = new VisitedSpotDao(MapActivity.getInstance());
			// The list is loaded only when the DAO is first created here; later calls reuse the
			// cache, which addPlayedSpot keeps current.
			dbVisitedToLocal();
		}
		VisitedSpot visitedSpot = new VisitedSpot();
		visitedSpot.setSpotId(spotId);
		// Matching a new object that carries only the spot id depends on how VisitedSpot.equals
		// compares rows.
		return this.visitedList.contains(visitedSpot);
	}

	private void dbVisitedToLocal(){
		this.visitedList = this.visitedSpotDao.find();
	}

	public boolean currentSpotIsPlayed(){
		return isPlayed(this.curPid);
	}

	public static boolean isLogin(){
		String uid = SharePreferenceData.getInstance().getShareMessage("userId");
		// getShareMessage gives null for a missing key, so both a missing and an empty userId
		// count as logged out.
		return ! TextUtils.isEmpty(uid);
	}

	public String getPlaySid() {
		return playSid;
	}

	public void setPlaySid(String playSid) {
		this.playSid = playSid;
	}

	public String getCurSid() {
		return curSid;
	}

	public void setCurSid(String curSid) {
		this.curSid = curSid;
	}

	public String getCurPid() {
		return curPid;
	}

	public void setCurPid(String curPid) {
		this.curPid = curPid;
	}

	public boolean isAutoGuide() {
		return autoGuide;
	}

	public void setAutoGuide(boolean autoGuide) {
		this.autoGuide = autoGuide;
	}

	public boolean isUpdateOver() {
		return isUpdateOver;
	}

	public void setUpdateOver(boolean isUpdateOver) {
		this.isUpdateOver = isUpdateOver;
	}

}
