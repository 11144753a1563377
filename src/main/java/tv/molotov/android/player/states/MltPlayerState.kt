/*
 * Describes player state as one of three subclasses, each holding an integer code and a message.
 */
package tv.molotov.android.player.states

sealed class MltPlayerState {

    companion object {
        /**
         * These markers have source retention only, so nothing checks at runtime that a code
         * belongs to its group.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class StateReady

        @Retention(AnnotationRetention.SOURCE)
        annotation class StateFailure

        @Retention(AnnotationRetention.SOURCE)
        annotation class StateIdle

        /**
         * The code groups reuse the same numbers: 1 means paused, idle or source error depending
         * on the subclass, so callers must check the subclass before reading the code.
         */
        const val STATE_READY_PAUSED = 1
        const val STATE_READY_PLAYING = 2
        const val STATE_READY_BUFFERING = 3
        const val STATE_READY_CONNECTING = 4
        const val STATE_READY_ENDED = 5
        const val STATE_READY_TRACK_CHANGED = 6

        const val STATE_IDLE = 1

        const val STATE_ERROR_SOURCE = 1
        const val STATE_ERROR_RENDERER = 2
        const val STATE_ERROR_UNEXPECTED = 3
        const val STATE_ERROR_SEEK = 4
    }

    data class MltPlayerReadyState(@StateReady var currentReadyState: Int, var message: String)
        : MltPlayerState()

    data class MltPlayerFailureState @JvmOverloads constructor(@StateFailure var currentFailureState: Int, var failureMessage: String)
        : MltPlayerState()

    data class MltPlayerIdleState @JvmOverloads constructor(@StateIdle var currentIdleState: Int, var message: String)
        : MltPlayerState()
}
