/*
 * Connects the password-error stream to the dialog. invoke converts the emitted Number to an int
 * string resource id and forwards it to onPasswordErrorShown, which shows that message under the
 * password field.
 */
package tv.cybedex.tucano.feature.deleteaccount;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class PasswordErrorReference extends FunctionReferenceImpl implements Function1 {
   PasswordErrorReference(Object receiver) {
      super(1, receiver, DeleteAccountDialogFragment.class, "setPasswordError", "setPasswordError(I)V", 0);
   }

   @Override
   public Object invoke(Object value) {
      this.call(((Number)value).intValue());
      return Unit.INSTANCE;
   }

   public final void call(int value) {
      DeleteAccountDialogFragment.onPasswordErrorShown((DeleteAccountDialogFragment)this.receiver, value);
   }
}
