package com.cytavex.hss.utils;

import android.os.Build;

/**
 * The device's processor, as the ROM id names it: its ABIs and core count.
 */
public class CpuInfo
{
	@Override
	public String toString()
	{
		return String.join(",", Build.SUPPORTED_ABIS) + " x" + Runtime.getRuntime().availableProcessors();
	}
}
