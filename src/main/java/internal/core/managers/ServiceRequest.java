/*
 * Immutable record of one queued service request: its id and name, the path, body and query
 * parameters, extra headers, an alternate name and an encryption mode, all fixed in the
 * constructor.
 */
package internal.core.managers;

import java.util.HashMap;

/**
 * A service request waiting in HSSRequestManager's queue.
 */
public class ServiceRequest
{
	public final int requestId;
	public final String requestName;
	public final String path;
	public final byte[] content;
	public final HashMap<String, String> getParams;
	public final String alternateName;
	public final HashMap<String, String> headers;
	public final int encryptionMode;

	public ServiceRequest(int requestId, String requestName, String path, byte[] content, HashMap<String, String> getParams,
			String alternateName, HashMap<String, String> headers, int encryptionMode)
	{
		this.requestId = requestId;
		this.requestName = requestName;
		this.path = path;
		this.content = content;
		// The maps and the body array are stored by reference, so changes the caller makes to them
		// later show through here.
		this.getParams = getParams;
		this.alternateName = alternateName;
		this.headers = headers;
		this.encryptionMode = encryptionMode;
	}
}
