package com.cytavex.hss.listeners;

import com.cytavex.hss.data.HSSError;

/**
 * Hears how the service requests of HSSRequestManager end, by the id addServiceRequest gave.
 */
public interface HSSRequestListener
{
	void onHSSRequestComplete(int requestId, byte[] response, String alternateName);

	void onHSSRequestError(int requestId, HSSError error);
}
