/*
 * Runs the email-code validation step of sign-up. On view creation it stores the NavController,
 * gives the layout the view model, and fills the description with the host user's email. It then
 * registers three observers and wires six single-digit fields plus the validate and resend
 * buttons. The digits are joined and passed to validateCode, and resend sends the host user's
 * email, or an empty string when none is known. A true verified opens the offers screen with
 * IS_ADD_PRODUCT set, a true navigateToThanks opens the thanks screen, and a true emailResent
 * shows a confirmation message.
 */
package tv.cybedex.tucano.feature.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.os.BundleKt;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.calvaren.R;

import databinding.FragmentValidationBinding;

import java.util.Arrays;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.StringCompanionObject;

import base.BaseFragment;

import signup.SignUpHost;

import tv.cybedex.tucano.feature.parentalcontrol.PinTextWatcher;

import user.SignUpUser;

import viewmodel.ValidationViewModel;
import viewmodel.ValidationViewModelFactory;

public final class ValidationFragment extends BaseFragment<ValidationViewModel,ValidationViewModelFactory> {
  /**
   * Set by inflateView; getBinding throws UninitializedPropertyAccessException until then.
   */
  public FragmentValidationBinding binding;
  public ValidationViewModelFactory viewModelFactory = new ValidationViewModelFactory(this);
  /**
   * Set in onAttach by an unchecked cast, so the host must implement SignUpHost; cleared in
   * onDetach.
   */
  private SignUpHost listener;
  /**
   * Assigned in onViewCreated before observeViewModel runs, so the observers find it set.
   */
  private NavController navController;

  static {
    new Companion(null);
  }

  public static final NavController navControllerOf(ValidationFragment fragment) {
    return fragment.navController;
  }

  public final FragmentValidationBinding getBinding() {
    FragmentValidationBinding binding = this.binding;
    if (binding == null) {
      Intrinsics.throwUninitializedPropertyAccessException("binding");
    }

    return binding;
  }

  public final void setBinding(FragmentValidationBinding binding) {
    Intrinsics.checkNotNullParameter(binding, "<set-?>");
    this.binding = binding;
  }

  public final ValidationViewModelFactory getViewModelFactory() {
    ValidationViewModelFactory viewModelFactory = this.viewModelFactory;
    if (viewModelFactory == null) {
      Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
    }

    return viewModelFactory;
  }

  @Override
  public ValidationViewModelFactory provideViewModelFactory() {
    return this.getViewModelFactory();
  }

  @Override
  public View inflateView(LayoutInflater inflater, ViewGroup container) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    // Inflated with attachToRoot false, because the fragment manager adds the returned root
    // itself.
    ViewDataBinding view = DataBindingUtil.inflate(inflater, R.layout.fragment_validation, container, false);
    Intrinsics.checkNotNullExpressionValue(view, "inflate(inflater, R.layo…dation, container, false)");
    this.setBinding((FragmentValidationBinding) view);
    return this.getBinding().getRoot();
  }

  @Override
  public void onViewCreated( View view,  Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(view, "view");
    super.onViewCreated(view, savedInstanceState);
    // findNavController looks up the NavController that owns this view and throws
    // IllegalStateException if there is none.
    NavController controller = Navigation.findNavController(view);
    Intrinsics.checkNotNullExpressionValue(controller, "findNavController(view)");
    this.navController = controller;
    // Handing the view model to the binding lets fragment_validation's expressions read and call
    // it.
    this.getBinding().setViewModel(this.viewModel);
    ValidationViewModel validationViewModel = this.viewModel;
    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
    Object[] descriptionArgs = new Object[1];
    String email;
    SignUpHost listener = this.listener;
    // With no host, no user or no email, null is formatted into the description; for a %s
    // placeholder that prints the text null.
    SignUpUser user = listener != null ? listener.getSignUpUser() : null;
    email = user != null ? user.getEmail() : null;
    descriptionArgs[0] = email;
    String description = this.getString(R.string.validation_page_description, descriptionArgs);
    Intrinsics.checkNotNullExpressionValue(description, "getString(\n             …Email()\n                )");
    // The description is already formatted by getString and is used as it is.
    Object[] formatArgs = new Object[0];
    String formatted = description;
    Intrinsics.checkNotNullExpressionValue(formatted, "format(format, *args)");
    validationViewModel.setDescription(formatted);
    // Observers are added before the listeners, and setupListeners hands the host user to the view
    // model before any button can be pressed.
    this.observeViewModel();
    this.setupListeners();
  }

  @Override
  public Class<ValidationViewModel> getViewModelClass() {
    return ValidationViewModel.class;
  }

  @Override
  public void onAttach( Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    super.onAttach(context);
    // Any context that is not a SignUpHost makes this cast throw ClassCastException.
    this.listener = (SignUpHost)context;
  }

  @Override
  public void onCreate( Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDetach() {
    // Once cleared, code that reads listener treats the host as absent: no user in setupListeners,
    // and an empty email in onResendClicked.
    this.listener = null;
    super.onDetach();
  }

  public final void observeViewModel() {
    // All three observers use the view lifecycle owner and only read these values; navigation and
    // messages are their only effects.
    LiveData verified = viewModel.getVerified();
    LifecycleOwner verifiedOwner = getViewLifecycleOwner();
    final class VerifiedObserver extends Lambda implements Function1 {
      VerifiedObserver() {
        super(1);
      }

      void handleValue(Boolean isVerified) {
        // A null value throws NullPointerException here, so the view model must not post null to
        // verified; the same holds in the other two observers.
        Intrinsics.checkNotNullExpressionValue(isVerified, "it");
        if (isVerified) {
          NavController controller = ValidationFragment.navControllerOf(ValidationFragment.this);
          // This branch throws only if observers run before onViewCreated has assigned
          // navController, which the registration order there prevents.
          if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navController");
            controller = null;
          }

          // The offers destination receives IS_ADD_PRODUCT as true.
          Bundle arguments = BundleKt.bundleOf(TuplesKt.to("IS_ADD_PRODUCT", Boolean.TRUE));
          controller.navigate(R.id.action_validationFragment_to_offersFragment, arguments);
        }

      }

      @Override
      public Object invoke(Object p1) {
        handleValue((Boolean) p1);
        return Unit.INSTANCE;
      }
    }
    Function1 verifiedObserver = new VerifiedObserver();
    verified.observe(verifiedOwner, value -> invokeVerifiedObserver(verifiedObserver, value));
    LiveData navigateToThanks = viewModel.getNavigateToThanks();
    LifecycleOwner navigateOwner = getViewLifecycleOwner();
    final class NavigateObserver extends Lambda implements Function1 {
      NavigateObserver() {
        super(1);
      }

      void handleValue(Boolean shouldNavigate) {
        Intrinsics.checkNotNullExpressionValue(shouldNavigate, "it");
        if (shouldNavigate) {
          NavController controller = ValidationFragment.navControllerOf(ValidationFragment.this);
          if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("navController");
            controller = null;
          }

          // The thanks destination is opened with no arguments.
          controller.navigate(R.id.action_validationFragment_to_thanksFragment);
        }

      }

      @Override
      public Object invoke(Object p1) {
        handleValue((Boolean) p1);
        return Unit.INSTANCE;
      }
    }
    Function1 navigateObserver = new NavigateObserver();
    navigateToThanks.observe(navigateOwner, value -> invokeNavigateObserver(navigateObserver, value));
    LiveData emailResent = viewModel.getEmailResent();
    LifecycleOwner resendOwner = getViewLifecycleOwner();
    final class ResendObserver extends Lambda implements Function1 {
      ResendObserver() {
        super(1);
      }

      void handleValue(Boolean isResent) {
        Intrinsics.checkNotNullExpressionValue(isResent, "it");
        if (isResent) {
          // Only true shows the message; false is ignored.
          ValidationFragment.this.showMessage(R.string.msg_email_verification_resent);
        }

      }

      @Override
      public Object invoke(Object p1) {
        handleValue((Boolean) p1);
        return Unit.INSTANCE;
      }
    }
    Function1 resendObserver = new ResendObserver();
    emailResent.observe(resendOwner, value -> invokeResendObserver(resendObserver, value));
  }

  /**
   * Static bridges between the LiveData lambdas and the observer objects; a null function throws
   * NullPointerException.
   */
  private static void invokeVerifiedObserver(Function1 function, Object value) {
    Intrinsics.checkNotNullParameter(function, "$tmp0");
    function.invoke(value);
  }

  private static void invokeNavigateObserver(Function1 function, Object value) {
    Intrinsics.checkNotNullParameter(function, "$tmp0");
    function.invoke(value);
  }

  private static void invokeResendObserver(Function1 function, Object value) {
    Intrinsics.checkNotNullParameter(function, "$tmp0");
    function.invoke(value);
  }

  private void setupListeners() {
    SignUpHost listener = this.listener;
    SignUpUser user = listener != null ? listener.getSignUpUser() : null;
    // setUser is called only when the host has a user; otherwise the view model is left without
    // one from here.
    if (user != null) {
      this.viewModel.setUser(user);
    }

    // All six watchers get 1 as their second argument. The first five get View.FOCUS_RIGHT as
    // their third, and only the sixth gets 0 there.
    this.getBinding().codeDigit1.addTextChangedListener(new PinTextWatcher(this.getBinding().codeDigit1, 1, View.FOCUS_RIGHT));
    this.getBinding().codeDigit2.addTextChangedListener(new PinTextWatcher(this.getBinding().codeDigit2, 1, View.FOCUS_RIGHT));
    this.getBinding().codeDigit3.addTextChangedListener(new PinTextWatcher(this.getBinding().codeDigit3, 1, View.FOCUS_RIGHT));
    this.getBinding().codeDigit4.addTextChangedListener(new PinTextWatcher(this.getBinding().codeDigit4, 1, View.FOCUS_RIGHT));
    this.getBinding().codeDigit5.addTextChangedListener(new PinTextWatcher(this.getBinding().codeDigit5, 1, View.FOCUS_RIGHT));
    this.getBinding().codeDigit6.addTextChangedListener(new PinTextWatcher(this.getBinding().codeDigit6, 1, 0));
    this.getBinding().validateButton.setOnClickListener((view) ->{
      onValidateClicked(ValidationFragment.this, view);
    });
    this.getBinding().resendButton.setOnClickListener((it) ->{
      onResendClicked(ValidationFragment.this, it);
    });
  }

  private static void onValidateClicked(ValidationFragment fragment, View it) {
    Intrinsics.checkNotNullParameter(fragment, "this$0");
    // The leading "" makes the + chain build a String from the six Editables in order. Entering 1
    // through 6 gives "123456", while empty fields are simply skipped, so three filled fields send
    // a three-character code.
    fragment.viewModel.validateCode("" + fragment.getBinding().codeDigit1.getText() + fragment.getBinding().codeDigit2.getText() + fragment.getBinding().codeDigit3.getText() + fragment.getBinding().codeDigit4.getText() + fragment.getBinding().codeDigit5.getText() + fragment.getBinding().codeDigit6.getText());
  }

  private static void onResendClicked(ValidationFragment fragment, View it) {
    Intrinsics.checkNotNullParameter(fragment, "this$0");
    ValidationViewModel validationViewModel = fragment.viewModel;
    SignUpHost listener = fragment.listener;
    SignUpUser user;
    String email;
    // No host, no user or no email all fall back to an empty string, so resendEmail never receives
    // null.
    if (listener == null || (user = listener.getSignUpUser()) == null || (email = user.getEmail()) == null) {
      email = "";
    }

    validationViewModel.resendEmail(email);
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

}
