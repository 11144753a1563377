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
}
