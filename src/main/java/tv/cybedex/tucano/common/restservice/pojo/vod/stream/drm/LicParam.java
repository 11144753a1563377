package tv.cybedex.tucano.common.restservice.pojo.vod.stream.drm;

/**
 * The licence request parameters of a DRM stream.
 */
public class LicParam {
}
