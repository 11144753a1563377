/*
 * Connects the popup-error stream to the host. invoke converts the emitted Number to an int
 * resource id and forwards it to onPopupErrorRequested, which passes the resolved text to the
 * host's popup callback when one is attached.
 */
package tv.cybedex.tucano.feature.deleteaccount;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class PopupErrorReference extends FunctionReferenceImpl implements Function1 {
   PopupErrorReference(Object receiver) {
      super(1, receiver, DeleteAccountDialogFragment.class, "showPopupError", "showPopupError(I)V", 0);
   }

   @Override
   public Object invoke(Object value) {
      this.call(((Number)value).intValue());
      return Unit.INSTANCE;
   }

   public final void call(int value) {
      DeleteAccountDialogFragment.onPopupErrorRequested((DeleteAccountDialogFragment)this.receiver, value);
   }
}
