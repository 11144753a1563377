/*
 * Wraps a NavigationFragment as a one-argument Kotlin function so it can observe
 * navigationSection. invoke casts each value to NavigationEntry and passes it through the static
 * bridge to showSelectedNavigationSection, then returns Unit.
 */
package tv.cybedex.tucano.feature.navigation;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

final class ShowNavigationSectionFunction extends FunctionReferenceImpl implements Function1 {
    ShowNavigationSectionFunction(Object receiver) {
        super(1, receiver, NavigationFragment.class, "showSelectedNavigationSection", "showSelectedNavigationSection(Ltv/cybedex/tucano/feature/navigation/NavigationEntry;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        callShowNavigationSection((NavigationEntry) obj);
        return Unit.INSTANCE;
    }

    public final void callShowNavigationSection(NavigationEntry p0) {
        // A null entry throws here, so the fragment only ever compares non-null entries against
        // NONE and LOG_OUT.
        Intrinsics.checkNotNullParameter(p0, "p0");
        NavigationFragment.showSelectedNavigationSectionOf((NavigationFragment) this.receiver, p0);
    }
}
