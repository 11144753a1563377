// Stand-in for Google's One Tap sign-in request: the One Tap stand-in asks for nothing.
package signin;

public final class OneTapRequest {
}
