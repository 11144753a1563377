/*
 * Wraps a NavigationFragment as a one-argument Kotlin function so it can observe the active
 * Profile LiveData. invoke casts each value to Profile and passes it through the static bridge to
 * manageActiveProfile, then returns Unit.
 */
package tv.cybedex.tucano.feature.navigation;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;

import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;

import kotlin.Unit;

final class ActiveProfileFunction extends FunctionReferenceImpl implements Function1 {
    ActiveProfileFunction(Object receiver) {
        super(1, receiver, NavigationFragment.class, "manageActiveProfile", "manageActiveProfile(Ltv/cybedex/tucano/common/restservice/pojo/user/profile/Profile;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        // A null value passes the cast, and manageActiveProfile ignores it.
        callActiveProfile((Profile) obj);
        return Unit.INSTANCE;
    }

    public final void callActiveProfile(Profile profile) {
        NavigationFragment.manageActiveProfileOf((NavigationFragment) this.receiver, profile);
    }
}
