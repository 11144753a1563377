/*
 * Wraps the channel list response: the "channels" array becomes a list of ChannelsItem, added to
 * the fields of the base result.
 */
package tv.cybedex.tucano.common.restservice.pojo.livetv.listchannels;

import java.util.List;

import tv.cybedex.tucano.core.restservice.BaseResult;

import com.google.gson.annotations.SerializedName;

public class Result extends BaseResult {

	/**
	 * Left null when the response has no "channels" key.
	 */
	@SerializedName("channels")
	private List<ChannelsItem> channels;

	public List<ChannelsItem> getChannels(){
		return channels;
	}

	public void setChannels(List<ChannelsItem> channels) {
		this.channels = channels;
	}

	@Override
 	public String toString(){
		return 
			"Result{" + 
			"channels = '" + channels + '\'' +
			"}";
		}
}
