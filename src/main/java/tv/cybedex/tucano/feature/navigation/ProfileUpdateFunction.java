/*
 * Wraps a NavigationFragment as a one-argument Kotlin function so it can observe the
 * profile-update LiveData. invoke casts each value to ProfileUpdate and passes it through the
 * static bridge to manageActiveProfileUpdated, then returns Unit.
 */
package tv.cybedex.tucano.feature.navigation;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import tv.cybedex.tucano.common.model.profile.ProfileUpdate;

import kotlin.Unit;

final class ProfileUpdateFunction extends FunctionReferenceImpl implements Function1 {
    ProfileUpdateFunction(Object receiver) {
        super(1, receiver, NavigationFragment.class, "manageActiveProfileUpdated", "manageActiveProfileUpdated(Ltv/cybedex/tucano/common/model/profile/ProfileUpdate;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        callProfileUpdate((ProfileUpdate) obj);
        return Unit.INSTANCE;
    }

    public final void callProfileUpdate(ProfileUpdate p0) {
        // A null update throws here before the fragment is reached, so manageActiveProfileUpdated
        // can call isUpdated without a check.
        Intrinsics.checkNotNullParameter(p0, "p0");
        NavigationFragment.manageActiveProfileUpdatedOf((NavigationFragment) this.receiver, p0);
    }
}
