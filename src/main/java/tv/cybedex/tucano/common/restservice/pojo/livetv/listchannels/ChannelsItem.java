/*
 * Holds one channel from the channel list response, mapped by Gson from the JSON keys named in the
 * annotations. It carries the channel's identity, its subscription and numbering data, its flags
 * for recording, timeshift, radio, free-to-air and parental control, and a nested
 * OttConfiguration. The link field is not read from the response and has to be filled in by
 * callers through setLink.
 */
package tv.cybedex.tucano.common.restservice.pojo.livetv.listchannels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ChannelsItem {

	@SerializedName("channelDefinition")
	private String channelDefinition;

	/**
	 * Declared as Object, so Gson fills it with its own generic types: a map for a JSON object, a
	 * Double for a number, or a String. Callers have to check the runtime type.
	 */
	@SerializedName("dvbTriplet")
	private Object dvbTriplet;

	/**
	 * A primitive int, so a missing "idChannel" key leaves it at 0 rather than null.
	 */
	@SerializedName("idChannel")
	private int idChannel;

	/**
	 * Kept as text exactly as received and not converted to a boolean, unlike the other flags.
	 */
	@SerializedName("isSubscribed")
	private String isSubscribed;

	@SerializedName("lcn")
	private String lcn;

	/**
	 * transient makes Gson skip this field when reading and writing, so it stays null until
	 * setLink is called.
	 */
	private transient String link;

	@SerializedName("localizeNumber")
	private int localizeNumber;

	/**
	 * Also an untyped Object, so it holds whatever generic structure Gson builds for "mainGenre".
	 */
	@SerializedName("mainGenre")
	private Object mainGenre;

	@SerializedName("moralityLevel")
	private int moralityLevel;

	@SerializedName("name")
	private String name;

	@SerializedName("ottConfiguration")
	private OttConfiguration ottConfiguration;

	@SerializedName("synopsis")
	private String synopsis;

	@SerializedName("type")
	private String type;

	/**
	 * Boolean fields that are missing from the JSON default to false.
	 */
	@SerializedName("isRadio")
	private boolean isRadio;

	@SerializedName("tags")
	private List<String> tags;

	@SerializedName("allowRecording")
	private boolean allowRecording;

	@SerializedName("isFta")
	private boolean isFta;

	@SerializedName("parentalControl")
	private boolean parentalControl;

	@SerializedName("allowTimeshift")
	private boolean allowTimeshift;

	public String getChannelDefinition() {
		return channelDefinition;
	}

	public Object getDvbTriplet() {
		return dvbTriplet;
	}

	public int getIdChannel() {
		return idChannel;
	}

	public String getIsSubscribed() {
		return isSubscribed;
	}

	public String getLcn() {
		return lcn;
	}

	public String getLink() {
		return link;
	}

	public int getLocalizeNumber() {
		return localizeNumber;
	}

	public Object getMainGenre() {
		return mainGenre;
	}

	public int getMoralityLevel() {
		return moralityLevel;
	}

	public String getName() {
		return name;
	}

	public OttConfiguration getOttConfiguration() {
		return ottConfiguration;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public List<String> getTags() {
		return tags;
	}

	public String getType() {
		return type;
	}

	public boolean isAllowRecording() {
		return allowRecording;
	}

	public boolean isAllowTimeshift() {
		return allowTimeshift;
	}

	/**
	 * The doubled "is" comes from the field names isFta and isRadio, which already start with
	 * "is".
	 */
	public boolean isIsFta() {
		return isFta;
	}

	public boolean isIsRadio() {
		return isRadio;
	}

	public boolean isParentalControl() {
		return parentalControl;
	}

	public void setAllowRecording(boolean allowRecording) {
		this.allowRecording = allowRecording;
	}

	public void setAllowTimeshift(boolean allowTimeshift) {
		this.allowTimeshift = allowTimeshift;
	}

	public void setChannelDefinition(String channelDefinition) {
		this.channelDefinition = channelDefinition;
	}

	public void setDvbTriplet(Object dvbTriplet) {
		this.dvbTriplet = dvbTriplet;
	}

	public void setIdChannel(int idChannel) {
		this.idChannel = idChannel;
	}

	public void setIsFta(boolean isFta) {
		this.isFta = isFta;
	}

	public void setIsRadio(boolean isRadio) {
		this.isRadio = isRadio;
	}

	public void setIsSubscribed(String isSubscribed) {
		this.isSubscribed = isSubscribed;
	}

	public void setLcn(String lcn) {
		this.lcn = lcn;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setLocalizeNumber(int localizeNumber) {
		this.localizeNumber = localizeNumber;
	}

	public void setMainGenre(Object mainGenre) {
		this.mainGenre = mainGenre;
	}

	public void setMoralityLevel(int moralityLevel) {
		this.moralityLevel = moralityLevel;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOttConfiguration(OttConfiguration ottConfiguration) {
		this.ottConfiguration = ottConfiguration;
	}

	public void setParentalControl(boolean parentalControl) {
		this.parentalControl = parentalControl;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Every value is wrapped in single quotes, numbers and booleans included, and a null
		// prints as 'null'. Fields appear in a different order from their declarations.
		return
				"ChannelsItem{" +
						"idChannel = '" + idChannel + '\'' +
						",allowTimeshift = '" + allowTimeshift + '\'' +
						",link = '" + link + '\'' +
						",parentalControl = '" + parentalControl + '\'' +
						",channelDefinition = '" + channelDefinition + '\'' +
						",synopsis = '" + synopsis + '\'' +
						",type = '" + type + '\'' +
						",isRadio = '" + isRadio + '\'' +
						",tags = '" + tags + '\'' +
						",allowRecording = '" + allowRecording + '\'' +
						",isSubscribed = '" + isSubscribed + '\'' +
						",moralityLevel = '" + moralityLevel + '\'' +
						",isFta = '" + isFta + '\'' +
						",lcn = '" + lcn + '\'' +
						",name = '" + name + '\'' +
						",dvbTriplet = '" + dvbTriplet + '\'' +
						",localizeNumber = '" + localizeNumber + '\'' +
						",ottConfiguration = '" + ottConfiguration + '\'' +
						",mainGenre = '" + mainGenre + '\'' +
						"}";
	}
}
