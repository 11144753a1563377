package internal.core.managers;

/**
 * Hears the state of the runtime libraries HSSLibraryManager fetches (2 fetching, 3 all there,
 * 4 failed).
 */
public interface HSSStateListener
{
	void onLibraryStatusChanged(int status, Object info);
}
