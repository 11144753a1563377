/*
 * Converts between PlayerError constants and the strings that carry them across the Cordova bridge
 * in JSON payloads. fromJSON matches an incoming string against each constant's exact name and
 * returns that constant, and throws a RuntimeException when nothing matches. toJSON switches on a
 * constant and returns the same name. Both directions use identical spellings, so for every string
 * fromJSON accepts, toJSON(fromJSON(s)) gives s back. The class holds no state, and its two static
 * methods can be called in any order.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.PlayerError;

import org.json.JSONException;

public class PlayerErrorProxy {
    /**
     * Each test calls equals on the literal, so a null argument matches nothing and reaches the
     * final throw instead of failing with a NullPointerException. Matching is exact and
     * case-sensitive: "GENERIC" returns PlayerError.GENERIC, while "generic", or "GENERIC" with a
     * leading space, falls through every test. The names are all distinct, so the order of the
     * tests changes only how many comparisons run, never the result.
     */
    public static PlayerError fromJSON(String _string) throws JSONException {
        // NO_ERROR is tested first but gets no special handling; it is matched like any other
        // name.
        if ("NO_ERROR".equals(_string)) {
            return PlayerError.NO_ERROR;
        }
        if ("GENERIC".equals(_string)) {
            return PlayerError.GENERIC;
        }
        if ("QUERYING_DECODERS".equals(_string)) {
            return PlayerError.QUERYING_DECODERS;
        }
        if ("NO_SECURE_DECODERS".equals(_string)) {
            return PlayerError.NO_SECURE_DECODERS;
        }
        if ("NO_DECODERS".equals(_string)) {
            return PlayerError.NO_DECODERS;
        }
        if ("INSTANTIATING_DECODERS".equals(_string)) {
            return PlayerError.INSTANTIATING_DECODERS;
        }
        if ("SOURCE".equals(_string)) {
            return PlayerError.SOURCE;
        }
        if ("UNSUPPORTED_VIDEO_SOURCE".equals(_string)) {
            return PlayerError.UNSUPPORTED_VIDEO_SOURCE;
        }
        if ("UNSUPPORTED_AUDIO_SOURCE".equals(_string)) {
            return PlayerError.UNSUPPORTED_AUDIO_SOURCE;
        }
        if ("UNSUPPORTED_TEXT_SOURCE".equals(_string)) {
            return PlayerError.UNSUPPORTED_TEXT_SOURCE;
        }
        if ("UNABLE_TO_FETCH_MAC_ADDRESS".equals(_string)) {
            return PlayerError.UNABLE_TO_FETCH_MAC_ADDRESS;
        }
        if ("NO_VERIMATRIX_SUPPORT".equals(_string)) {
            return PlayerError.NO_VERIMATRIX_SUPPORT;
        }
        if ("VERIMATRIX_SETUP".equals(_string)) {
            return PlayerError.VERIMATRIX_SETUP;
        }
        // The literal is compared character for character, spelling included. Renaming a constant
        // therefore means changing its literal here and in toJSON together, or the value no longer
        // survives a round trip.
        if ("VERIMATRIX_PROVISIONNING".equals(_string)) {
            return PlayerError.VERIMATRIX_PROVISIONNING;
        }
        if ("PLAYREADY_NOT_SUPPORTED".equals(_string)) {
            return PlayerError.PLAYREADY_NOT_SUPPORTED;
        }
        if ("PLAYREADY_BAD_LICENSE_SERVER_URL".equals(_string)) {
            return PlayerError.PLAYREADY_BAD_LICENSE_SERVER_URL;
        }
        if ("PLAYREADY_DATA_SOURCE".equals(_string)) {
            return PlayerError.PLAYREADY_DATA_SOURCE;
        }
        if ("PLAYREADY_DRM".equals(_string)) {
            return PlayerError.PLAYREADY_DRM;
        }
        if ("P2P_NOT_SUPPORTED".equals(_string)) {
            return PlayerError.P2P_NOT_SUPPORTED;
        }
        if ("P2P_GENERIC_ERROR".equals(_string)) {
            return PlayerError.P2P_GENERIC_ERROR;
        }
        if ("P2P_NO_KEY_CONFIGURED".equals(_string)) {
            return PlayerError.P2P_NO_KEY_CONFIGURED;
        }
        // The BACKEND_ and PLAYER_ names below are matched the same way. Each test returns at
        // once, so a call produces at most one constant.
        if ("BACKEND_CONFIGURATION_FAILURE".equals(_string)) {
            return PlayerError.BACKEND_CONFIGURATION_FAILURE;
        }
        if ("BACKEND_AUTHENTICATION_FAILURE".equals(_string)) {
            return PlayerError.BACKEND_AUTHENTICATION_FAILURE;
        }
        if ("BACKEND_SOURCE_RESOLUTION_FAILURE".equals(_string)) {
            return PlayerError.BACKEND_SOURCE_RESOLUTION_FAILURE;
        }
        if ("PLAYER_GENERIC".equals(_string)) {
            return PlayerError.PLAYER_GENERIC;
        }
        if ("VIP_SDK_NOT_READY".equals(_string)) {
            return PlayerError.VIP_SDK_NOT_READY;
        }
        if ("VIP_SDK_LICENSE_EXPIRED".equals(_string)) {
            return PlayerError.VIP_SDK_LICENSE_EXPIRED;
        }
        if ("PLAYER_NOT_READY".equals(_string)) {
            return PlayerError.PLAYER_NOT_READY;
        }
        if ("PLAYER_CONTEXT_IS_INVALID".equals(_string)) {
            return PlayerError.PLAYER_CONTEXT_IS_INVALID;
        }
        if ("PLAYER_CONTEXT_HIERARCHY_IS_INVALID".equals(_string)) {
            return PlayerError.PLAYER_CONTEXT_HIERARCHY_IS_INVALID;
        }
        if ("DRM_SESSION_MANAGER_FAILED_TO_GENERATED_REQUEST".equals(_string)) {
            return PlayerError.DRM_SESSION_MANAGER_FAILED_TO_GENERATED_REQUEST;
        }
        // The FAIRPLAY_ group follows. An input spelled exactly as one of these names resolves to
        // that constant, and anything else still falls to the throw below.
        if ("FAIRPLAY_ACCESS_REJECTED_TO_KEY_SYSTEM".equals(_string)) {
            return PlayerError.FAIRPLAY_ACCESS_REJECTED_TO_KEY_SYSTEM;
        }
        if ("FAIRPLAY_COULD_NOT_CREATE_MEDIA_KEY".equals(_string)) {
            return PlayerError.FAIRPLAY_COULD_NOT_CREATE_MEDIA_KEY;
        }
        if ("FAIRPLAY_COULD_NOT_ADD_MEDIA_KEY_TO_PLAYER".equals(_string)) {
            return PlayerError.FAIRPLAY_COULD_NOT_ADD_MEDIA_KEY_TO_PLAYER;
        }
        if ("FAIRPLAY_NO_CERTIFICATE_URL_PROVIDED".equals(_string)) {
            return PlayerError.FAIRPLAY_NO_CERTIFICATE_URL_PROVIDED;
        }
        if ("FAIRPLAY_CERTIFICATE_IS_NOT_USABLE".equals(_string)) {
            return PlayerError.FAIRPLAY_CERTIFICATE_IS_NOT_USABLE;
        }
        if ("FAIRPLAY_CERTIFICATE_IS_REJECTED_BY_MEDIA_KEY_MANAGER".equals(_string)) {
            return PlayerError.FAIRPLAY_CERTIFICATE_IS_REJECTED_BY_MEDIA_KEY_MANAGER;
        }
        if ("FAIRPLAY_LICENSE_IS_NOT_USABLE".equals(_string)) {
            return PlayerError.FAIRPLAY_LICENSE_IS_NOT_USABLE;
        }
        if ("FAIRPLAY_LICENSE_SERVER_RETURNED_NO_LICENSE".equals(_string)) {
            return PlayerError.FAIRPLAY_LICENSE_SERVER_RETURNED_NO_LICENSE;
        }
        // Reached for null, empty or unknown input. The message embeds the raw value, so the input
        // "FOO" gives "invalid value FOO for PlayerError".
        throw new RuntimeException("invalid value " + _string + " for PlayerError");
    }
    /**
     * Maps each constant to a literal equal to its own name, the inverse of fromJSON. Switching on
     * a null argument throws a NullPointerException before any case is tried. Example:
     * PlayerError.SOURCE returns "SOURCE", which fromJSON maps back to PlayerError.SOURCE.
     */
    public static String toJSON(PlayerError _c) {
        switch (_c) {
            case NO_ERROR:
                return "NO_ERROR";
            case GENERIC:
                return "GENERIC";
            case QUERYING_DECODERS:
                return "QUERYING_DECODERS";
            case NO_SECURE_DECODERS:
                return "NO_SECURE_DECODERS";
            case NO_DECODERS:
                return "NO_DECODERS";
            case INSTANTIATING_DECODERS:
                return "INSTANTIATING_DECODERS";
            case SOURCE:
                return "SOURCE";
            case UNSUPPORTED_VIDEO_SOURCE:
                return "UNSUPPORTED_VIDEO_SOURCE";
            case UNSUPPORTED_AUDIO_SOURCE:
                return "UNSUPPORTED_AUDIO_SOURCE";
            case UNSUPPORTED_TEXT_SOURCE:
                return "UNSUPPORTED_TEXT_SOURCE";
            case UNABLE_TO_FETCH_MAC_ADDRESS:
                return "UNABLE_TO_FETCH_MAC_ADDRESS";
            case NO_VERIMATRIX_SUPPORT:
                return "NO_VERIMATRIX_SUPPORT";
            case VERIMATRIX_SETUP:
                return "VERIMATRIX_SETUP";
            case VERIMATRIX_PROVISIONNING:
                return "VERIMATRIX_PROVISIONNING";
            case PLAYREADY_NOT_SUPPORTED:
                return "PLAYREADY_NOT_SUPPORTED";
            case PLAYREADY_BAD_LICENSE_SERVER_URL:
                return "PLAYREADY_BAD_LICENSE_SERVER_URL";
            case PLAYREADY_DATA_SOURCE:
                return "PLAYREADY_DATA_SOURCE";
            case PLAYREADY_DRM:
                return "PLAYREADY_DRM";
            case P2P_NOT_SUPPORTED:
                return "P2P_NOT_SUPPORTED";
            case P2P_GENERIC_ERROR:
                return "P2P_GENERIC_ERROR";
            case P2P_NO_KEY_CONFIGURED:
                return "P2P_NO_KEY_CONFIGURED";
            case BACKEND_CONFIGURATION_FAILURE:
                return "BACKEND_CONFIGURATION_FAILURE";
            case BACKEND_AUTHENTICATION_FAILURE:
                return "BACKEND_AUTHENTICATION_FAILURE";
            case BACKEND_SOURCE_RESOLUTION_FAILURE:
                return "BACKEND_SOURCE_RESOLUTION_FAILURE";
            case PLAYER_GENERIC:
                return "PLAYER_GENERIC";
            case VIP_SDK_NOT_READY:
                return "VIP_SDK_NOT_READY";
            case VIP_SDK_LICENSE_EXPIRED:
                return "VIP_SDK_LICENSE_EXPIRED";
            case PLAYER_NOT_READY:
                return "PLAYER_NOT_READY";
            case PLAYER_CONTEXT_IS_INVALID:
                return "PLAYER_CONTEXT_IS_INVALID";
            case PLAYER_CONTEXT_HIERARCHY_IS_INVALID:
                return "PLAYER_CONTEXT_HIERARCHY_IS_INVALID";
            case DRM_SESSION_MANAGER_FAILED_TO_GENERATED_REQUEST:
                return "DRM_SESSION_MANAGER_FAILED_TO_GENERATED_REQUEST";
            case FAIRPLAY_ACCESS_REJECTED_TO_KEY_SYSTEM:
                return "FAIRPLAY_ACCESS_REJECTED_TO_KEY_SYSTEM";
            case FAIRPLAY_COULD_NOT_CREATE_MEDIA_KEY:
                return "FAIRPLAY_COULD_NOT_CREATE_MEDIA_KEY";
            case FAIRPLAY_COULD_NOT_ADD_MEDIA_KEY_TO_PLAYER:
                return "FAIRPLAY_COULD_NOT_ADD_MEDIA_KEY_TO_PLAYER";
            case FAIRPLAY_NO_CERTIFICATE_URL_PROVIDED:
                return "FAIRPLAY_NO_CERTIFICATE_URL_PROVIDED";
            case FAIRPLAY_CERTIFICATE_IS_NOT_USABLE:
                return "FAIRPLAY_CERTIFICATE_IS_NOT_USABLE";
            case FAIRPLAY_CERTIFICATE_IS_REJECTED_BY_MEDIA_KEY_MANAGER:
                return "FAIRPLAY_CERTIFICATE_IS_REJECTED_BY_MEDIA_KEY_MANAGER";
            case FAIRPLAY_LICENSE_IS_NOT_USABLE:
                return "FAIRPLAY_LICENSE_IS_NOT_USABLE";
            case FAIRPLAY_LICENSE_SERVER_RETURNED_NO_LICENSE:
                return "FAIRPLAY_LICENSE_SERVER_RETURNED_NO_LICENSE";
            // Taken only by a PlayerError constant with no case above. A constant added to the
            // enum without a case here makes toJSON throw this, and without a matching test in
            // fromJSON its string could not be read back.
            default:
                throw new RuntimeException("invalid value for PlayerError");
        }
    }
}
