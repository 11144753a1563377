/*
 * Wraps a NavigationFragment as a one-argument Kotlin function so it can observe the profile-list
 * LiveData. invoke casts each value to a List and passes it through the static bridge to
 * manageProfiles, then returns Unit.
 */
package tv.cybedex.tucano.feature.navigation;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import tv.cybedex.tucano.common.restservice.pojo.user.profile.Profile;

import kotlin.Unit;

final class ManageProfilesFunction extends FunctionReferenceImpl implements Function1 {
    ManageProfilesFunction(Object receiver) {
        super(1, receiver, NavigationFragment.class, "manageProfiles", "manageProfiles(Ljava/util/List;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        callManageProfiles((List) obj);
        return Unit.INSTANCE;
    }

    public final void callManageProfiles(List<? extends Profile> p0) {
        // A null list throws here and never reaches the fragment.
        Intrinsics.checkNotNullParameter(p0, "p0");
        NavigationFragment.manageProfilesOf((NavigationFragment) this.receiver, p0);
    }
}
