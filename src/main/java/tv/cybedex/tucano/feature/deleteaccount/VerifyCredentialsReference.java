/*
 * Connects the verify-credentials stream to the dialog. invoke unboxes the emitted Boolean and
 * forwards it to onVerificationRequested, where true sends the current password text to the view
 * model and false does nothing.
 */
package tv.cybedex.tucano.feature.deleteaccount;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class VerifyCredentialsReference extends FunctionReferenceImpl implements Function1 {
   VerifyCredentialsReference(Object receiver) {
      super(1, receiver, DeleteAccountDialogFragment.class, "verifyUserCredentials", "verifyUserCredentials(Z)V", 0);
   }

   @Override
   public Object invoke(Object value) {
      this.call((Boolean)value);
      return Unit.INSTANCE;
   }

   public final void call(boolean value) {
      DeleteAccountDialogFragment.onVerificationRequested((DeleteAccountDialogFragment)this.receiver, value);
   }
}
