package com.cytavex.hss;

import android.content.Context;

import com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler;
import com.cytavex.tools.requests.handlers.RequestFilePolicies;

/**
 * The settings of a download's requests: the folder its files are saved in (the download's),
 * whether an existing file is replaced or resumed (the main file resumes), whether progress is
 * reported, whether the answer stays in memory (manifests, playlists, licences), and the
 * download's user agent.
 */
public class HSSDownloadRequestSettings extends DefaultRequestSettingsHandler
{
	public final String dataDirPath;
	public final boolean overrideExisting;
	public final boolean progressListenerEnabled;
	public String userAgent = null;

	public HSSDownloadRequestSettings(Context context, int certStoreResource, String dataDirPath, boolean overrideExisting,
			boolean progressListenerEnabled, boolean keepInMemory)
	{
		super(context, certStoreResource);
		this.dataDirPath = dataDirPath;
		this.overrideExisting = overrideExisting;
		this.progressListenerEnabled = progressListenerEnabled;
		setKeepInMemory(keepInMemory);
	}

	public void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}

	@Override
	public String getUserAgent()
	{
		return userAgent != null ? userAgent : super.getUserAgent();
	}

	@Override
	public String getDataDirPath()
	{
		return dataDirPath != null ? dataDirPath : super.getDataDirPath();
	}

	@Override
	public RequestFilePolicies getExistingFilePolicy()
	{
		return overrideExisting ? RequestFilePolicies.OVERRIDE : RequestFilePolicies.RESUME;
	}

	@Override
	public boolean isProgressListenerEnabled()
	{
		return progressListenerEnabled;
	}
}
