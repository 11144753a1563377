/*
 * Wraps a NavigationFragment as a one-argument Kotlin function so it can observe the user
 * LiveData. invoke casts each value to User and passes it through the static bridge to
 * populateHeader, then returns Unit.
 */
package tv.cybedex.tucano.feature.navigation;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;

import tv.cybedex.tucano.common.model.user.User;

import kotlin.Unit;

final class PopulateHeaderFunction extends FunctionReferenceImpl implements Function1 {
    PopulateHeaderFunction(Object receiver) {
        super(1, receiver, NavigationFragment.class, "populateHeader", "populateHeader(Ltv/cybedex/tucano/common/model/user/User;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        // A null User is passed through, and populateHeader shows the login view for it.
        callPopulateHeader((User) obj);
        return Unit.INSTANCE;
    }

    public final void callPopulateHeader(User user) {
        NavigationFragment.populateHeaderOf((NavigationFragment) this.receiver, user);
    }
}
