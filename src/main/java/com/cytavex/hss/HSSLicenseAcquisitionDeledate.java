package com.cytavex.hss;

import java.util.Map;

/**
 * The application side of licence acquisition: it sends each request itself and hands the answer
 * back through HSSAgent.processLicenseResponse with the given request id.
 */
public interface HSSLicenseAcquisitionDeledate
{
	/**
	 * @return true when the application sends the request
	 */
	boolean onHSSShouldSendLicenseRequest(int requestId, int api, byte[] drmScheme, byte[] payload, String location, String drmType, Map<String, String> sessionInfo);
}
