package com.cytavex.hss;

import android.content.Context;

import com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler;

/**
 * The settings of HSSRequestManager's requests to the HSS back end.
 */
public class HSSDefaultRequestSettings extends DefaultRequestSettingsHandler
{
	public HSSDefaultRequestSettings(Context context, int certStoreResource)
	{
		super(context, certStoreResource);
	}
}
