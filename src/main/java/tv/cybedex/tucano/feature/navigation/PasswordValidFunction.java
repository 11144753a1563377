/*
 * Wraps a NavigationFragment as a one-argument Kotlin function so it can observe the
 * password-validity LiveData. invoke unboxes each Boolean and passes it through the static bridge
 * to manageMoralityLevelPasswordValid, then returns Unit.
 */
package tv.cybedex.tucano.feature.navigation;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;

import kotlin.Unit;

final class PasswordValidFunction extends FunctionReferenceImpl implements Function1 {
    PasswordValidFunction(Object receiver) {
        super(1, receiver, NavigationFragment.class, "manageMoralityLevelPasswordValid", "manageMoralityLevelPasswordValid(Z)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        // A null value throws NullPointerException when it is unboxed here.
        callPasswordValid(((Boolean) obj).booleanValue());
        return Unit.INSTANCE;
    }

    public final void callPasswordValid(boolean isPasswordValid) {
        NavigationFragment.manageMoralityLevelPasswordValidOf((NavigationFragment) this.receiver, isPasswordValid);
    }
}
