/*
 * Connects the reset-password-error stream to the dialog. invoke unboxes the emitted Boolean and
 * forwards it to onPasswordErrorChanged, where true clears the password field's error and false
 * leaves it. A null value throws on unboxing.
 */
package tv.cybedex.tucano.feature.deleteaccount;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class ResetPasswordErrorReference extends FunctionReferenceImpl implements Function1 {
   ResetPasswordErrorReference(Object receiver) {
      super(1, receiver, DeleteAccountDialogFragment.class, "resetPasswordError", "resetPasswordError(Z)V", 0);
   }

   @Override
   public Object invoke(Object value) {
      this.call((Boolean)value);
      return Unit.INSTANCE;
   }

   public final void call(boolean value) {
      DeleteAccountDialogFragment.onPasswordErrorChanged((DeleteAccountDialogFragment)this.receiver, value);
   }
}
