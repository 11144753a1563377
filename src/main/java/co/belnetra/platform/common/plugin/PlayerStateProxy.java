/*
 * Translates PlayerState, the fourteen player states from WAITING_SETUP to RELEASED, to and from
 * the literal constant names used in page messages. fromJSON parses an incoming name and toJSON
 * renders an outgoing one; PlayerStateListenerProxy uses toJSON for both states of each change.
 * Every name round-trips exactly.
 */
package co.belnetra.platform.common.plugin;

import co.belnetra.platform.common.PlayerState;

import org.json.JSONException;

public class PlayerStateProxy {
    /**
     * Tests the string against each name with exact, case-sensitive equals. Whole strings are
     * compared, so "PLAYING" matches only PLAYING even though PLAYING_BACKWARD and PLAYING_FORWARD
     * share its prefix. Null or unknown text throws RuntimeException carrying the offending value.
     */
    public static PlayerState fromJSON(String x) throws JSONException {
        if ("WAITING_SETUP".equals(x)) {
            return PlayerState.WAITING_SETUP;
        } else if ("INITIALIZED".equals(x)) {
            return PlayerState.INITIALIZED;
        } else if ("SOURCE_INITIAL_LOADING".equals(x)) {
            return PlayerState.SOURCE_INITIAL_LOADING;
        } else if ("READY".equals(x)) {
            return PlayerState.READY;
        } else if ("STALLED".equals(x)) {
            return PlayerState.STALLED;
        } else if ("BUFFERING".equals(x)) {
            return PlayerState.BUFFERING;
        } else if ("SEEKING".equals(x)) {
            return PlayerState.SEEKING;
        } else if ("PLAYING_BACKWARD".equals(x)) {
            return PlayerState.PLAYING_BACKWARD;
        } else if ("PLAYING_FORWARD".equals(x)) {
            return PlayerState.PLAYING_FORWARD;
        } else if ("PLAYING".equals(x)) {
            return PlayerState.PLAYING;
        } else if ("PAUSED".equals(x)) {
            return PlayerState.PAUSED;
        } else if ("ENDED".equals(x)) {
            return PlayerState.ENDED;
        } else if ("ERROR".equals(x)) {
            return PlayerState.ERROR;
        } else if ("RELEASED".equals(x)) {
            return PlayerState.RELEASED;
        } else {
            throw new RuntimeException("invalid value " + x + " for PlayerState");
        }
    }
    public static String toJSON(PlayerState x) {
        // A null state throws NullPointerException at the switch. The default branch is reached
        // only by a constant with no case here.
        switch (x) {
            case WAITING_SETUP: {
                return "WAITING_SETUP";
            }
            case INITIALIZED: {
                return "INITIALIZED";
            }
            case SOURCE_INITIAL_LOADING: {
                return "SOURCE_INITIAL_LOADING";
            }
            case READY: {
                return "READY";
            }
            case STALLED: {
                return "STALLED";
            }
            case BUFFERING: {
                return "BUFFERING";
            }
            case SEEKING: {
                return "SEEKING";
            }
            case PLAYING_BACKWARD: {
                return "PLAYING_BACKWARD";
            }
            case PLAYING_FORWARD: {
                return "PLAYING_FORWARD";
            }
            case PLAYING: {
                return "PLAYING";
            }
            case PAUSED: {
                return "PAUSED";
            }
            case ENDED: {
                return "ENDED";
            }
            case ERROR: {
                return "ERROR";
            }
            case RELEASED: {
                return "RELEASED";
            }
            default: {
                throw new RuntimeException("invalid value for PlayerState");
            }
        }
    }
}
