// Build scaffold, not a stand-in: while src/main/java/com/cytavex/hss/HSSDownloadManager.java is left out of the build (HSS SDK,
// README), this gives HSSAgent, HSSDownload and HSSExoCache the members they name, as that class
// declares them. Nothing reaches them while HSSAgent is not initialised (its licence check
// refuses). Delete this file when the real class joins the build; javac then reports the duplicate.
package com.cytavex.hss;

import android.content.Context;

import java.util.ArrayList;

public class HSSDownloadManager {
	public static HSSDownloadManager instance;

	public static HSSDownloadManager getInstance() {
		return instance;
	}

	public HSSDownloadManager(Context context, HSSAgent agent) {
		throw new UnsupportedOperationException("left out of the build");
	}

	public ArrayList<HSSDownload> getAllDownloads() {
		throw new UnsupportedOperationException("left out of the build");
	}

	public void scheduleSaveState() {
		throw new UnsupportedOperationException("left out of the build");
	}

	public void applyConstraints(HSSDownload download) {
		throw new UnsupportedOperationException("left out of the build");
	}

	public void loadPlaylists(HSSDownload download) {
		throw new UnsupportedOperationException("left out of the build");
	}
}
