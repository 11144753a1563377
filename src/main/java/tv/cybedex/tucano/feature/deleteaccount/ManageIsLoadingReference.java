/*
 * Connects the view model's loading stream to the delete-account form. invoke unboxes the Boolean
 * and forwards it to onFormEnabledChanged, which disables the form while it is true. A null value
 * would throw on unboxing.
 */
package tv.cybedex.tucano.feature.deleteaccount;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class ManageIsLoadingReference extends FunctionReferenceImpl implements Function1 {
   ManageIsLoadingReference(Object receiver) {
      super(1, receiver, DeleteAccountDialogFragment.class, "manageIsLoading", "manageIsLoading(Z)V", 0);
   }

   @Override
   public Object invoke(Object value) {
      this.call((Boolean)value);
      return Unit.INSTANCE;
   }

   public final void call(boolean value) {
      DeleteAccountDialogFragment.onFormEnabledChanged((DeleteAccountDialogFragment)this.receiver, value);
   }
}
