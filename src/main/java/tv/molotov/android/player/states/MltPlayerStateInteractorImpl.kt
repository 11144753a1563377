/*
 * Turns each player event call into an MltPlayerState object and forwards it to the optional
 * listener. Play, pause, end, buffering and connecting become ready states, idle becomes the idle
 * state, and the four error kinds become failure states with their matching code. Progression,
 * track, volume and brightness changes skip the state objects and go straight to the listener's
 * own methods. With a null listener, every call does nothing.
 */
package tv.molotov.android.player.states

import tv.molotov.android.player.data.MltTrack
import tv.molotov.android.player.mltplayer.MltPlayerStateListener
import tv.molotov.android.player.view.MltProgressionDelegate

class MltPlayerStateInteractorImpl(private val mltPlayerStateListener: MltPlayerStateListener?)
    : MltPlayerStateInteractor {

    override fun onMltPlayerStateChanged(state: MltPlayerState) {

    }

    /**
     * Each notify method builds a new state object per call, so listeners never receive the same
     * instance for two events.
     */
    override fun notifyPlay(message: String) {
        mltPlayerStateListener?.onMltPlayerStateChanged(
                MltPlayerState.MltPlayerReadyState(MltPlayerState.STATE_READY_PLAYING, message))
    }

    override fun notifyPause(message: String) {
        mltPlayerStateListener?.onMltPlayerStateChanged(
                MltPlayerState.MltPlayerReadyState(MltPlayerState.STATE_READY_PAUSED, message))
    }

    override fun notifyEnded(message: String) {
        mltPlayerStateListener?.onMltPlayerStateChanged(
                MltPlayerState.MltPlayerReadyState(MltPlayerState.STATE_READY_ENDED, message))
    }

    override fun notifyIdle(message: String) {
        // Idle has only one code, so every idle event carries STATE_IDLE and differs only by its
        // message.
        mltPlayerStateListener?.onMltPlayerStateChanged(
                MltPlayerState.MltPlayerIdleState(MltPlayerState.STATE_IDLE, message = message))
    }

    override fun notifyBuffering(message: String) {
        mltPlayerStateListener?.onMltPlayerStateChanged(
                MltPlayerState.MltPlayerReadyState(MltPlayerState.STATE_READY_BUFFERING, message))
    }

    override fun notifySourceError(message: String) {
        // The failure codes match the method names one to one: source, renderer, unexpected and
        // seek.
        mltPlayerStateListener?.onMltPlayerStateChanged(
                MltPlayerState.MltPlayerFailureState(MltPlayerState.STATE_ERROR_SOURCE, message))
    }

    override fun notifyConnecting(message: String) {
        mltPlayerStateListener?.onMltPlayerStateChanged(
                MltPlayerState.MltPlayerReadyState(MltPlayerState.STATE_READY_CONNECTING, message))
    }

    override fun notifyRendererError(message: String) {
        mltPlayerStateListener?.onMltPlayerStateChanged(
                MltPlayerState.MltPlayerFailureState(MltPlayerState.STATE_ERROR_RENDERER, message))
    }

    override fun notifyUnexpectedError(message: String) {
        mltPlayerStateListener?.onMltPlayerStateChanged(
                MltPlayerState.MltPlayerFailureState(MltPlayerState.STATE_ERROR_UNEXPECTED, message))
    }

    override fun notifySeekError(message: String) {
        mltPlayerStateListener?.onMltPlayerStateChanged(
                MltPlayerState.MltPlayerFailureState(MltPlayerState.STATE_ERROR_SEEK, message))
    }

    override fun notifyPlayBackProgression(progression: MltProgressionDelegate.MltProgression) {
        mltPlayerStateListener?.notifyPlayBackProgression(progression)
    }

    /**
     * A track change is passed on as the track itself, not as a ready state with
     * STATE_READY_TRACK_CHANGED.
     */
    override fun notifyTrackChanged(track: MltTrack) {
        mltPlayerStateListener?.notifyTrackChanged(track)
    }

    override fun notifyVolumeChanged(volume: Int) {
        mltPlayerStateListener?.notifyVolumeChanged(volume)
    }

    override fun notifyBrightnessChanged(brightness: Int) {
        mltPlayerStateListener?.notifyBrightnessChanged(brightness)
    }

}
