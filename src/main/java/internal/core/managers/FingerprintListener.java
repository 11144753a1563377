package internal.core.managers;

/**
 * Told when the back end has answered the device's fingerprint and its credential request.
 */
public interface FingerprintListener
{
	void onFingerprintCompleted(boolean success);

	void onServerPublicKeyCompleted(boolean success);
}
