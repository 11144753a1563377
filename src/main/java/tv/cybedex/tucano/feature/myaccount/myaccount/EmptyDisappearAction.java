/*
 * A shared no-argument function that does nothing and returns Unit, used by WarningDialogFragment
 * as its default disappear action.
 */
package tv.cybedex.tucano.feature.myaccount.myaccount;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class EmptyDisappearAction extends Lambda implements Function0 {
    /**
     * One instance is reused everywhere, since it holds no state.
     */
    public static final EmptyDisappearAction INSTANCE = new EmptyDisappearAction();

    EmptyDisappearAction() {
        super(0);
    }

    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }
}
