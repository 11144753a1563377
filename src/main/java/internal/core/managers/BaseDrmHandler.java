package internal.core.managers;

/**
 * The base of the SDK's DRM handlers.
 */
public abstract class BaseDrmHandler implements DrmHandler
{
}
