/*
 * Holds a channel's OTT settings: start-over, timeshift, catchup, network restriction and npvr. It
 * is stored as a Realm object and nested inside ChannelsItem.
 */
package tv.cybedex.tucano.common.restservice.pojo.livetv.listchannels;

import io.realm.RealmObject;

import com.google.gson.annotations.SerializedName;

public class OttConfiguration extends RealmObject {

	@SerializedName("startOver")
	private boolean startOver;

	@SerializedName("timeshift")
	private int timeshift;

	@SerializedName("catchup")
	private int catchup;

	@SerializedName("networkRestricted")
	private boolean networkRestricted;

	@SerializedName("npvr")
	private int npvr;

	public boolean isStartOver(){
		return startOver;
	}

	public int getCatchup(){
		return catchup;
	}

	public int getNpvr(){
		return npvr;
	}

	public int getTimeshift(){
		return timeshift;
	}

	/**
	 * Treats timeshift as milliseconds and divides twice with integer division, truncating each
	 * time. For example, 5400000 becomes 5400 seconds, which gives 90 minutes, and 119999 becomes
	 * 119 seconds, which gives 1 minute.
	 */
	public int getTimeshiftMinute(){
		int timeshiftSeconds = timeshift / 1000;

		int timeshiftMinutes = timeshiftSeconds / 60;

		return timeshiftMinutes;
	}

	public boolean isNetworkRestricted(){
		return networkRestricted;
	}

	public void setCatchup(int catchup) {
		this.catchup = catchup;
	}

	public void setNetworkRestricted(boolean networkRestricted) {
		this.networkRestricted = networkRestricted;
	}

	public void setNpvr(int npvr) {
		this.npvr = npvr;
	}

	public void setStartOver(boolean startOver) {
		this.startOver = startOver;
	}

	public void setTimeshift(int timeshift) {
		this.timeshift = timeshift;
	}

	@Override
 	public String toString(){
		return 
			"OttConfiguration{" + 
			"startOver = '" + startOver + '\'' + 
			",timeshift = '" + timeshift + '\'' + 
			",catchup = '" + catchup + '\'' + 
			",networkRestricted = '" + networkRestricted + '\'' + 
			",npvr = '" + npvr + '\'' + 
			"}";
		}
}
