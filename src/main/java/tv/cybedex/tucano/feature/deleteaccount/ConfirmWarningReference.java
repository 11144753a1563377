/*
 * Function object handed to the warning dialog as its confirm action. Invoking it with no
 * arguments calls the fragment's onWarningConfirmed bridge, which closes the warning and asks the
 * view model to confirm deletion.
 */
package tv.cybedex.tucano.feature.deleteaccount;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class ConfirmWarningReference extends FunctionReferenceImpl implements Function0 {
   ConfirmWarningReference(Object receiver) {
      super(0, receiver, DeleteAccountDialogFragment.class, "confirmWarningDialog", "confirmWarningDialog()V", 0);
   }

   @Override
   public Object invoke() {
      this.call();
      return Unit.INSTANCE;
   }

   public final void call() {
      DeleteAccountDialogFragment.onWarningConfirmed((DeleteAccountDialogFragment)this.receiver);
   }
}
