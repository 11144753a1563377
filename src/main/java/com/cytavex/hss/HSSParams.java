package com.cytavex.hss;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings an application hands to HSSAgent.initialize.
 */
public class HSSParams
{
	/** Raw resource id of the certificate store for TLS requests; 0 for none. */
	public int certStoreResource = 0;
	/** Threads that run download requests. */
	public int downloadThreads = 2;
	/** Uses Widevine L3 even where the device offers L1. */
	public boolean forceWidevineL3 = false;
	/** Device models (Build.MODEL) that get Widevine L3 whatever they offer. */
	public List<String> modelsForcedWidevineL3 = new ArrayList<String>();
	/** Fetches the runtime libraries as soon as the agent starts. */
	public boolean downloadLibsRightAway = false;
	/** Network constraints of a download that gives none (HSSConstraintsChecker's mask). */
	public int defaultNetworkConstraints = 8;
	/** Downloads that run at once; 0 for no limit. */
	public int maxSimultaneousDownloads = 0;
	/** Folder that downloads are saved in, instead of the app's external files folder. */
	public String forcedSaveLocation = null;
	/** Saves downloads in the storage with the most free space. */
	public boolean autoSelectSaveLocation = false;
	/** Checks before fetching segments that the download folder has room for the rest. */
	public boolean checkFreeSpaceAtStartup = false;
	/** Keeps the AES (Verimatrix) keys of HLS downloads. */
	public boolean storeVerimatrixKeysForDownloads = false;
	/** Milliseconds after the manager starts during which network errors are not counted. */
	public long networkErrorTolerance = 0;
	/** Deletes downloads whose licence has expired. */
	public boolean autoDeleteExpired = false;
}
