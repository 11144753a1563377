/*
 * Hosts the sign-up flow and serves as its SignUpHost. It keeps the sign-up user and the
 * subscribed flag in memory so the flow's fragments can read and set them. initBinding makes
 * activity_sign_up the content view, the home menu item acts as back, and Launcher.launch starts
 * the activity from any context.
 */
package tv.cybedex.tucano.feature.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import base.BaseActivity;

import com.calvaren.R;

import databinding.ActivitySignUpBinding;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import signup.SignUpHost;

import user.SignUpUser;

public final class SignUpActivity extends BaseActivity implements SignUpHost {
  /**
   * Static entry point: callers use SignUpActivity.launcher.launch(context) instead of building
   * the intent themselves.
   */
  public static final Launcher launcher = new Launcher(null);
  /**
   * Stays null until setUser is called, so getSignUpUser can return null.
   */
  private SignUpUser user;
  /**
   * False until setSubscribed is called; ThanksFragment reads it through isSubscribed to pick its
   * second line text.
   */
  private boolean subscribed;

  @Override
  public void initBinding() {
    ViewDataBinding view = DataBindingUtil.setContentView(this, R.layout.activity_sign_up);
    // A null binding throws NullPointerException here, before setBinding is reached.
    Intrinsics.checkNotNullExpressionValue(view,"setContentView(this, R.layout.activity_sign_up)");
    setBinding((ActivitySignUpBinding) view);

  }

  // Only checks the argument; the binding is not kept.
  public final void setBinding(ActivitySignUpBinding binding) {
    Intrinsics.checkNotNullParameter(binding, "<set-?>");
  }

  @Override
  public void setUser(SignUpUser user) {
    // A null user throws instead of being stored.
    Intrinsics.checkNotNullParameter(user, "user");
    this.user = user;
  }

  @Override
  public SignUpUser getSignUpUser() {
    return user;
  }

  @Override
  public boolean isSubscribed() {
    return subscribed;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Intrinsics.checkNotNullParameter(item, "item");
    boolean handled;
    // android.R.id.home is the action bar up button; it is treated as back and reported handled,
    // and any other item goes to the superclass.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      handled = true;
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public void setSubscribed(boolean subscribed) {
    this.subscribed = subscribed;
  }

  public static final class Launcher {
    private Launcher() {}

    public Launcher(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Starts the activity with a plain explicit intent and no extras.
     */
    public final void launch(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      context.startActivity(new Intent(context, SignUpActivity.class));
    }
  }
}
