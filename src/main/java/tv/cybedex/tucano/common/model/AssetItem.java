/*
 * An asset record that Realm stores and that is passed between Android components as a Parcelable.
 * It is filled from one of four sources: a Parcel, a JSON-style map, an Asset pojo or a
 * HomeContentItem, and each constructor first sets the same defaults. Getters derive the title,
 * episode, dates, image ids and types from the nested DirectMetadata and from slash-separated id
 * strings in the path list. They fall back to 0, -1, "" or empty lists when either source is
 * missing. writeToParcel and the Parcel constructor must handle the fields in the same order, or a
 * round trip assigns values to the wrong fields.
 */
package tv.cybedex.tucano.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import config.AssetItemListener;

import co.belnetra.platform.common.DownloadState;

import com.google.gson.annotations.SerializedName;

import gd.VodItem;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.tv_cybedex_tucano_common_model_AssetItemRealmProxyInterface;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import od.ImageUriBuilder;

import utils.ListUtils;
import sd.LocaleUtils;
import sd.JsonUtils;

import se.ImageItem;

import tv.cybedex.tucano.TucanoApplication;
import tv.cybedex.tucano.common.model.vod.hierarchy.BasicCategory;
import tv.cybedex.tucano.common.restservice.pojo.homecontent.Content;
import tv.cybedex.tucano.common.restservice.pojo.homecontent.HomeContentItem;
import tv.cybedex.tucano.common.restservice.pojo.vod.base.Asset;
import tv.cybedex.tucano.common.restservice.pojo.vod.base.AssetTrailer;
import tv.cybedex.tucano.common.restservice.pojo.vod.base.DirectMetadata;

import logging.Logger;

/**
 * Constructors and getters use the realmGet$/realmSet$ accessors instead of the fields, so a Realm
 * proxy that overrides those accessors sees every read and write.
 */
public class AssetItem extends RealmObject implements Parcelable, VodItem, ImageItem, tv_cybedex_tucano_common_model_AssetItemRealmProxyInterface {

	/**
	 * Gson maps the JSON key idAsset onto this field.
	 */
	@SerializedName("idAsset")
	private long assetId;
	private boolean downloadable;
	/**
	 * Nullable. getSeekTime reports null as 0, while the parcel code writes a presence byte so
	 * that null survives a round trip.
	 */
	private Integer seekTime;
	private RealmList<Integer> catalog;
	/**
	 * Kept as a string. getValidityEndDate decodes it and multiplies it by 1000, and
	 * isValidityEndDate returns it raw.
	 */
	private String validityEndDate;
	private RealmList<Integer> packageIds;

	private String trailer;
	/**
	 * Each entry is a run of ids joined by "/". The getters read segments counted from the end.
	 * For "12/345/678", getSerieId gives 345, getCatalogId and getSeasonId give 678, and
	 * getSerieContainerId gives 12.
	 */
	private RealmList<String> path;
	private int moralityLevel;
	private RealmList<String> negpath;
	private String idLanguage;

	private RealmList<Integer> category;

	private DirectMetadata directMetadata;
	private int order;
	@SerializedName("synopsis")
	private String synopsis;
	@SerializedName("type")
	private String assetType;
	private String typeDescription;
	private boolean isParentAssetSerie;
	/**
	 * Holds a DownloadState constant's name, or "" when no state is set.
	 */
	private String downloadState;

	/**
	 * No-argument constructor with the shared defaults, which Realm needs to create instances.
	 */
	public AssetItem() {
		realmSet$moralityLevel(0);
		realmSet$synopsis("");
		setOrder(0);
		realmSet$typeDescription("");
		realmSet$isParentAssetSerie(false);
		realmSet$downloadState("");
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Each list is created empty
	 * before readList because readList appends into an existing list.
	 */
	protected AssetItem(Parcel in) {
		realmSet$moralityLevel(0);
		realmSet$synopsis("");
		setOrder(0);
		realmSet$typeDescription("");
		realmSet$isParentAssetSerie(false);
		realmSet$downloadState("");
		setAssetId(in.readLong());
		realmSet$downloadable(in.readByte() != 0);
		// A zero flag byte means seekTime was null, and then no int follows.
		realmSet$seekTime(in.readByte() == 0 ? null : in.readInt());
		realmSet$catalog(new RealmList<Integer>());
		in.readList(getCatalog(), Integer.class.getClassLoader());
		realmSet$validityEndDate(in.readString());
		realmSet$packageIds(new RealmList<Integer>());
		in.readList(getPackageIds(), Integer.class.getClassLoader());
		realmSet$trailer(in.readString());
		realmSet$path(new RealmList<String>());
		in.readList(getPath(), String.class.getClassLoader());
		realmSet$moralityLevel(in.readInt());
		realmSet$negpath(new RealmList<String>());
		in.readList(getNegpath(), String.class.getClassLoader());
		realmSet$idLanguage(in.readString());
		realmSet$synopsis(in.readString());
		realmSet$assetType(in.readString());
		realmSet$category(new RealmList<Integer>());
		in.readList(getCategory(), Integer.class.getClassLoader());
		realmSet$directMetadata((DirectMetadata) in.readParcelable(DirectMetadata.class.getClassLoader()));
		setOrder(in.readInt());
		realmSet$typeDescription(in.readString());
		realmSet$isParentAssetSerie(in.readByte() != 0);
		realmSet$downloadState(in.readString());
	}

	/**
	 * Used by Android to rebuild single items and arrays from a Parcel.
	 */
	public static final Creator<AssetItem> CREATOR = new Creator<AssetItem>() {
		@Override
		public AssetItem createFromParcel(Parcel in) {
			return new AssetItem(in);
		}

		@Override
		public AssetItem[] newArray(int size) {
			return new AssetItem[size];
		}
	};

	public String getASERIECLL() {
		return getDirectMetadata() != null ? getDirectMetadata().getaSERIECLL() : null;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public String getEpisode() {
		// With no metadata this returns the string "0", not null.
		return getDirectMetadata() != null ? getDirectMetadata().getEpisode() : "0";
	}

	@Override
	public String getTitle() {
		return getDirectMetadata() != null ? getDirectMetadata().getTitle() : null;
	}

	@Override
	public int getDuration() {
		return getDirectMetadata() != null ? getDirectMetadata().getDuration() : 0;
	}

	@Override
	public long getId() {
		return getAssetId();
	}

	public String getImageId() {
		return String.valueOf(getAssetId());
	}

	public String getDirectMetadataImageId() {
		return getDirectMetadata() != null ? getDirectMetadata().getImageID() : null;
	}

	/**
	 * Works only for series. It parses the second-to-last segment of the first path entry, so
	 * "7/42/9" gives 42. A single-segment entry gives index -1, and that failure, a bad number or
	 * a missing path all give 0.
	 */
	@Override
	public long getSerieId() {
		if (!isSerie()) {
			return 0;
		} else {
			try {
				String[] path = getPath().get(0).split("/");
				return Long.parseLong(path[path.length - 2]);
			} catch (Exception e) {
				return 0;
			}
		}
	}

	/**
	 * -1 means no category and defers to getSerieId. Otherwise it picks the first path whose first
	 * segment equals the absolute category id, so -7 matches "7/42/9" and gives 42. A match is
	 * used even when the asset is not a series. No match falls back to getSerieId, and any failure
	 * gives 0.
	 */
	public long getSerieId(final int categoryId) {
		if (categoryId == -1) {
			return getSerieId();
		} else {
			try {
				for (String p : getPath()) {
					String[] pArr = p.split("/");
					if (pArr[0].equals(String.valueOf(Math.abs(categoryId)))) {
						return Long.parseLong(pArr[pArr.length - 2]);
					}
				}
				return getSerieId();
			} catch (Exception e) {
				return 0;
			}
		}
	}

	/**
	 * Same rules as getSerieId but reads the last segment, so "7/42/9" gives 9.
	 */
	@Override
	public long getCatalogId() {
		if (!isSerie()) {
			return 0;
		} else {
			try {
				String[] path = getPath().get(0).split("/");
				return Long.parseLong(path[path.length - 1]);
			} catch (Exception e) {
				return 0;
			}
		}
	}

	@Override
	public int getSeason() {
		return getDirectMetadata() != null ? getDirectMetadata().getSeason() : 0;
	}

	@Override
	public String getDescription() {
		return getDirectMetadata() != null ? getDirectMetadata().getDescription() : null;
	}

	/**
	 * Does not check isSerie. It needs at least two segments and decodes the last one with
	 * Integer.decode. A non-numeric segment therefore throws NumberFormatException to the caller,
	 * unlike getSerieId, which catches it.
	 */
	@Override
	public long getSeasonId() {
		if (getPath() == null || getPath().isEmpty()) {
			return -1;
		}
		String[] path = getPath().get(0).split("/");
		if (path.length >= 2) {
			return Integer.decode(path[path.length - 1]);
		} else {
			return -1;
		}
	}

	/**
	 * Needs at least three segments and decodes the third from the end, so "12/345/678" gives 12.
	 * Shorter entries or no path give -1.
	 */
	@Override
	public long getSerieContainerId() {
		if (getPath() == null || getPath().isEmpty()) {
			return -1;
		}
		String[] path = getPath().get(0).split("/");
		if (path.length >= 3) {
			return Integer.decode(path[path.length - 3]);
		} else {
			return -1;
		}
	}

	@Override
	public int getAmountOfSeasons() {
		return 0;
	}

	@Override
	public String getReleaseDate() {
		return getDirectMetadata() != null ? getDirectMetadata().gettSRELEDATE() : null;
	}

	@Override
	public String getVodType() {
		return getDirectMetadata() != null && getDirectMetadata().getVodType() != null ? getDirectMetadata().getVodType() : "";
	}

	/**
	 * Parses the metadata start time with the default language's locale and the UTC time zone.
	 * It returns whole seconds, with milliseconds truncated, so 1999 ms gives 1.
	 * Missing metadata or an unparsable string is logged and gives 0.
	 */
	public long getStartUTC() {
		try {
			String startDate = getDirectMetadata().gettSSTARTUTC();
			SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils.toLocale(TucanoApplication.getAppComponent().getConfig().getEnvironment().getDefaultLanguage()));
			dfm.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date startDateTime = dfm.parse(startDate);
			return startDateTime.getTime() / 1000L;
		} catch (Exception e) {
			Logger.error(e);
		}
		return 0;
	}

	/**
	 * Same parsing as getStartUTC, applied to the metadata end time, and it also gives 0 on any
	 * failure.
	 */
	public long getEndUTC() {
		try {
			String endDate = getDirectMetadata().gettSENDUTC();
			SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils.toLocale(TucanoApplication.getAppComponent().getConfig().getEnvironment().getDefaultLanguage()));
			dfm.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date endDateTime = dfm.parse(endDate);
			return endDateTime.getTime() / 1000L;
		} catch (Exception e) {
			Logger.error(e);
		}
		return 0;
	}

	@Override
	public List<String> getGenres() {
		return getDirectMetadata() != null ? getDirectMetadata().getGenres() : new ArrayList<String>();
	}

	/**
	 * The fallback is Collections.emptyList, which cannot be modified, so callers must not add to
	 * the result.
	 */
	@Override
	public List<String> getAdFlies() {
		return getDirectMetadata() != null && !ListUtils.isEmpty(getDirectMetadata().getAdFlies()) ? getDirectMetadata().getAdFlies()
		       : Collections.<String>emptyList();
	}

	/**
	 * Returns a new mutable list of each trailer's media id, sized to the trailer count, or an
	 * empty list when there is no metadata or trailer list.
	 */
	public List<String> getExtraTrailer() {
		List<String> trailer;

		if (getDirectMetadata() != null) {
			RealmList<AssetTrailer> tmp = getDirectMetadata().getTrailers();
			trailer = new ArrayList<>(tmp != null ? tmp.size() : 0);
			if (tmp != null && !tmp.isEmpty()) {
				for (AssetTrailer t : tmp) {
					trailer.add(t.getIdMedia());
				}
			}
		} else {
			trailer = new ArrayList<>();
		}

		return trailer;
	}

	public long getNextEpisode() {
		return getDirectMetadata() != null ? getDirectMetadata().getNextEpisode() : -1;
	}

	/**
	 * A series item that is not catch-up uses the second-to-last segment of its first path, so
	 * "7/42/9" gives 42, and it gives 0 with fewer than two segments. Everything else uses its own
	 * asset id.
	 */
	@Override
	public Long getImageFavoriteId() {
		long imageId;
		if (isSerie() && !isCatchup()) {
			/*If child asset of a series try to use path to obtain parent serie image*/
			String[] path = getPath() != null && !getPath().isEmpty() ? getPath().get(0).split("/") : null;
			if (path != null && path.length >= 2) {
				imageId = Long.parseLong(path[path.length - 2]);
			} else {
				imageId = 0;
			}
		} else {
			imageId = getAssetId();
		}
		return imageId;
	}

	/**
	 * Checks in order: a non-catch-up series uses the category poster or cover type, catch-up
	 * gives 511 for both requests, and any other item uses getPosterType or getCoverType.
	 */
	@Override
	public int getFavoriteImageType(final AssetItemListener type) {
		int imageType;
		if (isSerie() && !isCatchup()) {
			if (type == AssetItemListener.POSTER) {
				imageType = BasicCategory.getCatPosterType();
			} else {
				imageType = BasicCategory.getCatCoverType();
			}
		} else if (getDirectMetadata() != null && getDirectMetadata().isCatchUp()) {
			imageType = 511;
		} else {
			if (type == AssetItemListener.POSTER) {
				imageType = getPosterType();
			} else {
				imageType = getCoverType();
			}
		}
		return imageType;
	}

	/**
	 * Null is reported as 0 here. The parcel code reads the raw accessor to keep null apart from
	 * 0.
	 */
	@Override
	public Integer getSeekTime() {
		return realmGet$seekTime() == null ? 0 : realmGet$seekTime();
	}

	@Override
	public List<Integer> getChannelIds() {
		return getDirectMetadata() != null && !ListUtils.isEmpty(getDirectMetadata().getChannelIds()) ? getDirectMetadata().getChannelIds()
		       : Collections.<Integer>emptyList();
	}

	/**
	 * The image id is the asset id, with the poster type and fixed width, height and ratio values.
	 */
	@Override
	public ImageUriBuilder getPosterUriBuilder() {
		return new ImageUriBuilder().setImageId(getImageId()).setImageType(getPosterType() + "").setWidth(200)
		       .setHeight(300).setRatio(23);
	}

	public URI getPosterUri() {
		return getPosterUriBuilder().build();
	}

	@Override
	public ImageUriBuilder getCoverUriBuilder() {
		// Same as the poster builder but with the cover type and the 640x360 size.
		return new ImageUriBuilder().setImageId(getImageId()).setImageType(getCoverType() + "").setWidth(640)
		       .setHeight(360).setRatio(169);
	}

	@Override
	public boolean isCatchup() {
		return getDirectMetadata() != null && getDirectMetadata().isCatchUp();
	}

	@Override
	public int getCoverType() {
		// 511 when the metadata is catch-up, otherwise 512, and 512 also when metadata is missing.
		return getDirectMetadata() != null && getDirectMetadata().isCatchUp() ? 511 : 512;
	}

	@Override
	public int getPosterType() {
		return 510;
	}

	@Override
	public long getCachePictureId() {
		return getAssetId();
	}

	public void setOrder(final int order) {
		this.realmSet$order(order);
	}

	@Override
	public int getOrder() {
		return realmGet$order();
	}

	public List<Integer> getCatalog() {
		return realmGet$catalog();
	}

	public List<Integer> getCategory() {
		return realmGet$category();
	}

	/**
	 * A series returns the stored synopsis field. Any other type returns the metadata description,
	 * or "" without metadata, and ignores the stored field.
	 */
	@Override
	public String getSynopsis() {
		if ("series".equalsIgnoreCase(realmGet$assetType())) {
			return realmGet$synopsis();
		}
		return realmGet$directMetadata() != null ? realmGet$directMetadata().getDescription() : "";
	}

	public String getTypeDescription() {
		return realmGet$typeDescription();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order must match the Parcel constructor. The raw synopsis is written instead of
	 * getSynopsis so that the stored field survives the round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(getAssetId());
		dest.writeByte((byte) (isDownloadable() ? 1 : 0));
		// Presence flag, then the value only when it is not null.
		if (realmGet$seekTime() == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(realmGet$seekTime());
		}
		dest.writeList(getCatalog());
		dest.writeString(isValidityEndDate());
		dest.writeList(getPackageIds());
		dest.writeString(getTrailer());
		dest.writeList(getPath());
		dest.writeInt(getMoralityLevel());
		dest.writeList(getNegpath());
		dest.writeString(getIdLanguage());
		dest.writeString(realmGet$synopsis());
		dest.writeString(getAssetType());
		dest.writeList(getCategory());
		dest.writeParcelable(getDirectMetadata(), flags);
		dest.writeInt(getOrder());
		dest.writeString(getTypeDescription());
		dest.writeByte((byte) (isParentAssetSerie() ? 1 : 0));
		dest.writeString(realmGet$downloadState());
	}

	/**
	 * Prefixes the id, so id 42 gives "asset_42".
	 */
	public String getKey() {
		return "asset_" + getAssetId();
	}

	public long getAssetId() {
		return realmGet$assetId();
	}

	public String getAssetType() {
		return realmGet$assetType();
	}

	public DirectMetadata getDirectMetadata() {
		return realmGet$directMetadata();
	}

	public void setAssetId(long assetId) {
		this.realmSet$assetId(assetId);
	}

	public void setSeekTime(int seekTime) {
		this.realmSet$seekTime(seekTime);
	}

	@Override
	public List<String> getPath() {
		return realmGet$path();
	}

	@Override
	public int getMoralityLevel() {
		return realmGet$moralityLevel();
	}

	public List<String> getNegpath() {
		return realmGet$negpath();
	}

	public String getIdLanguage() {
		return realmGet$idLanguage();
	}

	public boolean isDownloadable() {
		return realmGet$downloadable();
	}

	public List<Integer> getPackageIds() {
		return realmGet$packageIds();
	}

	public String getTrailer() {
		return realmGet$trailer();
	}

	@Override
	public boolean isSerie() {
		return "series".equalsIgnoreCase(realmGet$assetType()) || (realmGet$directMetadata() != null && realmGet$directMetadata().isSerie());
	}

	public boolean isParentAssetSerie() {
		return realmGet$isParentAssetSerie();
	}

	public void setDownloadState(final DownloadState downloadState) {
		// Null is stored as "", which getDownloadState reads back as null.
		this.realmSet$downloadState(downloadState == null ? "" : downloadState.name());
	}

	/**
	 * Scans the constants before calling valueOf, so "" or an unknown name returns null instead of
	 * throwing IllegalArgumentException.
	 */
	public DownloadState getDownloadState() {

		DownloadState[] downloadStates = DownloadState.values();
		for (DownloadState downloadState : downloadStates) {
			if (downloadState.name().equals(this.realmGet$downloadState())) {
				return DownloadState.valueOf(this.realmGet$downloadState());
			}
		}
		return null;
	}

	/**
	 * Numbers are read as doubles and truncated with intValue, so 42.0 becomes 42. Missing lists
	 * become empty RealmLists, never null.
	 */
	public AssetItem(Map<String, Object> values) {
		realmSet$moralityLevel(0);
		realmSet$synopsis("");
		setOrder(0);
		realmSet$typeDescription("");
		realmSet$isParentAssetSerie(false);
		realmSet$downloadState("");
		realmSet$downloadable(JsonUtils.getBoolean(values, "downloadable", false));
		setSeekTime(JsonUtils.getDouble(values, "seekTime", 0.0).intValue());
		realmSet$catalog(new RealmList<Integer>());
		getCatalog().addAll(JsonUtils.getIntegerList(values, "catalog", new ArrayList<Integer>()));
		// Stored as the decimal string of the truncated value, and "0" when the key is absent.
		realmSet$validityEndDate(String.valueOf(JsonUtils.getDouble(values, "validityEndDate", 0.0).intValue()));
		realmSet$packageIds(new RealmList<Integer>());
		getPackageIds().addAll(JsonUtils.getIntegerList(values, "packageIds", new ArrayList<Integer>()));
		realmSet$path(new RealmList<String>());
		getPath().addAll(JsonUtils.getStringList(values, "path", new ArrayList<String>()));
		realmSet$moralityLevel(JsonUtils.getDouble(values, "moralityLevel", 0.0).intValue());
		realmSet$negpath(new RealmList<String>());
		getNegpath().addAll(JsonUtils.getStringList(values, "negpath", new ArrayList<String>()));
		realmSet$idLanguage(JsonUtils.getString(values, "idLanguage", null));
		realmSet$category(new RealmList<Integer>());
		getCategory().addAll(JsonUtils.getIntegerList(values, "category", new ArrayList<Integer>()));
		realmSet$directMetadata(DirectMetadata.parse(JsonUtils.getMap(values, "directMetadata", null)));
		realmSet$assetType(JsonUtils.getString(values, "type", ""));
		// Relies on the metadata set two lines above. A series takes the map's synopsis, and other
		// types copy the metadata description.
		realmSet$synopsis("series".equalsIgnoreCase(realmGet$assetType()) ? JsonUtils.getString(values, "synopsis", "") : realmGet$directMetadata().getDescription());
		setAssetId(JsonUtils.getDouble(values, "idAsset", 0.0).intValue());
		// typeDescription receives the same "type" value as assetType.
		realmSet$typeDescription(JsonUtils.getString(values, "type", ""));
		realmSet$isParentAssetSerie(JsonUtils.getBoolean(values, "serie", false));

	}

	/**
	 * Each list is copied into a new RealmList only when the source list is not null. Otherwise
	 * the field stays null, which the path getters treat as no path.
	 */
	public AssetItem(Asset asset) {
		realmSet$moralityLevel(0);
		realmSet$synopsis("");
		setOrder(0);
		realmSet$typeDescription("");
		realmSet$isParentAssetSerie(false);
		realmSet$downloadState("");
		realmSet$assetType(asset.getType());
		realmSet$downloadable(asset.isDownloadable());
		realmSet$seekTime(asset.getSeekTime());
		if (asset.getCatalog() != null) {
			realmSet$catalog(new RealmList<Integer>());
			getCatalog().addAll(asset.getCatalog());
		}
		realmSet$validityEndDate(asset.isValidityEndDate());
		if (asset.getPackageIds() != null) {
			realmSet$packageIds(new RealmList<Integer>());
			getPackageIds().addAll(asset.getPackageIds());
		}
		if (asset.getPath() != null) {
			realmSet$path(new RealmList<String>());
			getPath().addAll(asset.getPath());
		}
		realmSet$moralityLevel(asset.getMoralityLevel());
		if (asset.getNegpath() != null) {
			realmSet$negpath(new RealmList<String>());
			getNegpath().addAll(asset.getNegpath());
		}
		realmSet$idLanguage(asset.getIdLanguage());
		if (asset.getCategory() != null) {
			realmSet$category(new RealmList<Integer>());
			getCategory().addAll(asset.getCategory());
		}
		// A series with missing or empty metadata gets minimal metadata marked as a series and
		// titled with the asset name. Its path is rebuilt as "idAsset/categoryId" per category,
		// replacing the path copied above. Id 42 with categories 3 and 5 gives ["42/3","42/5"], so
		// getSerieId returns 42 and getCatalogId returns 3.
		if (asset.isSerie()) {
			if (asset.getDirectMetadata() != null && !asset.getDirectMetadata().isDirectMetadataEmpty()) {
				realmSet$directMetadata(asset.getDirectMetadata());
			} else {
				realmSet$directMetadata(new DirectMetadata());
				getDirectMetadata().setSerie(true);
				getDirectMetadata().setTitle(asset.getName());
				realmSet$path(new RealmList<String>());
				int numCategories = asset.getCategories() != null ? asset.getCategories().size() : 0;
				for (int i = 0; i < numCategories; i++) {
					getPath().add(asset.getIdAsset() + "/" + asset.getCategories().get(i).getId());
				}
			}
			// Only series copy the synopsis, and other types keep the "" default.
			realmSet$synopsis(asset.getSynopsis());
		} else {
			realmSet$directMetadata(asset.getDirectMetadata());
		}
		setAssetId(asset.getIdAsset());
		realmSet$typeDescription(asset.getType());
		// A series source marks this item as a parent series.
		realmSet$isParentAssetSerie(asset.isSerie());
	}

	@Override
	public String toString() {
		String ret;
		// Without metadata this falls back to Object's default string.
		if (getDirectMetadata() != null) {
			ret = getDirectMetadata().getTitle();
		} else {
			ret = super.toString();
		}
		return ret;
	}

	/**
	 * Identity depends only on assetId, so two items with the same id are equal even if every
	 * other field differs.
	 */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}

		if (!(o instanceof AssetItem)) {
			return false;
		}

		AssetItem assetItem = (AssetItem) o;

		return realmGet$assetId() == assetItem.realmGet$assetId();
	}

	@Override
	public int hashCode() {
		// Casting the id to int keeps equal ids at equal hashes, which matches equals.
		return (int) realmGet$assetId();
	}

	/**
	 * Returns the raw stored string, which writeToParcel uses.
	 */
	public String isValidityEndDate() {
		return realmGet$validityEndDate();
	}

	public long getValidityEndDate() {
		// Decodes the stored seconds and converts them to milliseconds, so "60" gives 60000.
		return Long.decode(realmGet$validityEndDate()) * 1000;
	}

	/**
	 * Reads only the first entry of the item's content list. When that entry has no content, every
	 * field keeps its constructor default.
	 */
	public AssetItem(HomeContentItem item) {
		realmSet$moralityLevel(0);
		realmSet$synopsis("");
		setOrder(0);
		realmSet$typeDescription("");
		realmSet$isParentAssetSerie(false);
		realmSet$downloadState("");
		Content content = item.getContent().get(0).getContent();
		if (content != null) {
			realmSet$downloadable(content.isDownloadable());
			realmSet$seekTime(content.getSeekTime());
			if (content.getCatalog() != null) {
				realmSet$catalog(new RealmList<Integer>());
				getCatalog().addAll(content.getCatalog());
			}
			realmSet$validityEndDate(content.isValidityEndDate());
			if (content.getPackageIds() != null) {
				realmSet$packageIds(new RealmList<Integer>());
				getPackageIds().addAll(content.getPackageIds());
			}
			realmSet$trailer(content.getTrailer());
			if (content.getPath() != null) {
				realmSet$path(new RealmList<String>());
				getPath().addAll(content.getPath());
			}
			realmSet$moralityLevel(content.getMoralityLevel());
			if (content.getNegpath() != null) {
				realmSet$negpath(new RealmList<String>());
				getNegpath().addAll(content.getNegpath());
			}
			realmSet$idLanguage(content.getIdLanguage());
			if (content.getCategory() != null) {
				realmSet$category(new RealmList<Integer>());
				getCategory().addAll(content.getCategory());
			}
			realmSet$directMetadata(content.getDirectMetadata());
			setAssetId(content.getIdAsset());
			realmSet$assetType(content.getType());
			// typeDescription is explicitly "" here, unlike the Asset constructor, which copies
			// the type.
			realmSet$typeDescription("");
			realmSet$synopsis(content.getSynopsis());
			realmSet$isParentAssetSerie(content.isSerie());
		}
	}
	//region RealmModels

	@Override
	public long realmGet$assetId() {
		// The realmGet$/realmSet$ pairs from here to the end implement the Realm proxy interface
		// by reading and writing the plain fields directly.
		return assetId;
	}

	@Override
	public boolean realmGet$downloadable() {
		return downloadable;
	}

	@Override
	public Integer realmGet$seekTime() {
		return seekTime;
	}

	@Override
	public RealmList realmGet$catalog() {
		return catalog;
	}

	@Override
	public String realmGet$validityEndDate() {
		return validityEndDate;
	}

	@Override
	public RealmList realmGet$packageIds() {
		return packageIds;
	}

	@Override
	public String realmGet$trailer() {
		return trailer;
	}

	@Override
	public RealmList realmGet$path() {
		return path;
	}

	@Override
	public int realmGet$moralityLevel() {
		return moralityLevel;
	}

	@Override
	public RealmList realmGet$negpath() {
		return negpath;
	}

	@Override
	public String realmGet$idLanguage() {
		return idLanguage;
	}

	@Override
	public RealmList realmGet$category() {
		return category;
	}

	@Override
	public DirectMetadata realmGet$directMetadata() {
		return directMetadata;
	}

	@Override
	public int realmGet$order() {
		return order;
	}

	@Override
	public String realmGet$synopsis() {
		return synopsis;
	}

	@Override
	public String realmGet$assetType() {
		return assetType;
	}

	@Override
	public String realmGet$typeDescription() {
		return typeDescription;
	}

	@Override
	public boolean realmGet$isParentAssetSerie() {
		return isParentAssetSerie;
	}

	@Override
	public String realmGet$downloadState() {
		return downloadState;
	}

	@Override
	public void realmSet$assetId(long value) {
		assetId = value;
	}

	@Override
	public void realmSet$downloadable(boolean value) {
		downloadable = value;
	}

	@Override
	public void realmSet$seekTime(Integer value) {
		// Accepts null, which getSeekTime later reports as 0.
		seekTime = value;
	}

	@Override
	public void realmSet$catalog(RealmList value) {
		catalog = value;
	}

	@Override
	public void realmSet$validityEndDate(String value) {
		validityEndDate = value;
	}

	@Override
	public void realmSet$packageIds(RealmList value) {
		packageIds = value;
	}

	@Override
	public void realmSet$trailer(String value) {
		trailer = value;
	}

	@Override
	public void realmSet$path(RealmList value) {
		// Replaces the whole list reference, so a list obtained earlier through getPath no longer
		// reflects this item.
		path = value;
	}

	@Override
	public void realmSet$moralityLevel(int value) {
		moralityLevel = value;
	}

	@Override
	public void realmSet$negpath(RealmList value) {
		negpath = value;
	}

	@Override
	public void realmSet$idLanguage(String value) {
		idLanguage = value;
	}

	@Override
	public void realmSet$category(RealmList value) {
		category = value;
	}

	@Override
	public void realmSet$directMetadata(DirectMetadata value) {
		directMetadata = value;
	}

	@Override
	public void realmSet$order(int value) {
		order = value;
	}

	@Override
	public void realmSet$synopsis(String value) {
		synopsis = value;
	}

	@Override
	public void realmSet$assetType(String value) {
		assetType = value;
	}

	@Override
	public void realmSet$typeDescription(String value) {
		typeDescription = value;
	}

	@Override
	public void realmSet$isParentAssetSerie(boolean value) {
		isParentAssetSerie = value;
	}

	@Override
	public void realmSet$downloadState(String value) {
		// Takes the raw string. setDownloadState is the path that keeps it to a constant name or
		// "".
		downloadState = value;
	}

	//endregion
}
