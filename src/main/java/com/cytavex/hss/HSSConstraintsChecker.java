package com.cytavex.hss;

/**
 * Whether the current connection is one a download's network constraints allow. The constraints
 * are a mask: 1 Wi-Fi, 2 mobile, 4 any other connected network, 8 any connected network (the
 * default).
 */
public class HSSConstraintsChecker
{
	public static boolean areConstraintsMet(int constraints)
	{
		HSSConnectionManager connection = HSSConnectionManager.getInstance();
		if (connection == null || !connection.isConnected())
			return false;
		boolean wifi = connection.isConnectedInWifi();
		boolean mobile = !wifi && connection.isConnectedInMobile();
		return (constraints & 8) != 0 || (constraints & 1) != 0 && wifi || (constraints & 2) != 0 && mobile
				|| (constraints & 4) != 0 && !wifi && !mobile;
	}
}
