package internal.core.managers;

/**
 * A DRM system the agent hands content licences to (HSSAgent.mDrmHandler).
 */
public interface DrmHandler
{
}
