/*
 * Function object handed to the warning dialog as its dismiss action. Invoking it calls the
 * fragment's onWarningDismissed bridge, which closes the warning only if it is showing, and
 * returns Unit.
 */
package tv.cybedex.tucano.feature.deleteaccount;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class DismissWarningReference extends FunctionReferenceImpl implements Function0 {
   DismissWarningReference(Object receiver) {
      super(0, receiver, DeleteAccountDialogFragment.class, "dismissWarningDialog", "dismissWarningDialog()V", 0);
   }

   @Override
   public Object invoke() {
      this.call();
      return Unit.INSTANCE;
   }

   public final void call() {
      DeleteAccountDialogFragment.onWarningDismissed((DeleteAccountDialogFragment)this.receiver);
   }
}
