package com.cytavex.hss;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.data.Movie;

import java.util.ArrayList;

/**
 * Hears the results of HSSServiceManager's calls; an error is null on success. A result code is
 * 0 on success, else the back end's error number (-1 when it gave none).
 */
public interface HSSServiceListener
{
	void onCatalogReceived(ArrayList<Movie> movies, HSSError error);

	void onHSSTokenReceived(String contentId, String token, HSSError error);

	void onRegisterDeviceResult(int result, HSSError error);

	void onActivateDeviceResult(int result, HSSError error, String[] devices, String right);

	void onDeactivateDeviceResult(int result, HSSError error, String right);

	void onDeactivateAndActivateDeviceResult(int result, HSSError error, String[] devices, String right);

	void onHeartBitComplete(long timestamp, int result, HSSError error, String info);
}
