package base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvaren.R;

import util.ContextUtils;

import viewmodel.BaseViewModel;

/**
 * A screen with its view model: the view model comes from the screen's factory before the screen
 * binds its layout, and the errors it reports are shown. The screen speaks the language the user
 * picked. Screens name the factory and layout hooks in several ways; each hook falls back on the
 * next, so a screen overrides the one it names. A screen that names no view model class makes its
 * view models itself, or has none.
 */
public abstract class BaseActivity<VM extends ViewModel, F extends ViewModelProvider.Factory> extends AppCompatActivity {
    protected VM viewModel;
    /**
     * The same view model, under the name some screens use.
     */
    protected VM model;

    public Class<VM> getViewModelClass() {
        return null;
    }

    public F getViewModelFactory() {
        return provideViewModelFactory();
    }

    public F provideViewModelFactory() {
        return provideFactory();
    }

    public F provideFactory() {
        return getPresenter();
    }

    public F getPresenter() {
        return getViewModel();
    }

    public F getViewModel() {
        return null;
    }

    /**
     * Sets the content of the screen; the view model is there by then.
     */
    public void initBindings() {
        initBinding();
    }

    public void initBinding() {
        bindLayout();
    }

    public void bindLayout() {
        inflateBinding();
    }

    public void inflateBinding() {
    }

    public void showLoading(boolean isLoading) {
    }

    public void setProgressVisible(boolean isVisible) {
    }

    /**
     * The user has logged in or out.
     */
    public void onUserStatusChanged(boolean isUserAuthorized) {
    }

    protected void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    /**
     * Runs after the content is set, as does setupBaseViews.
     */
    protected void initToolbar() {
    }

    protected void setupBaseViews() {
    }

    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    protected View getContentLayout() {
        return getRootView();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getViewModelClass() != null) {
            viewModel = new ViewModelProvider(this, getViewModelFactory()).get(getViewModelClass());
        }
        model = viewModel;
        initBindings();
        initToolbar();
        setupBaseViews();
        if (viewModel instanceof BaseViewModel) {
            ((BaseViewModel) viewModel).error().observe(this, this::showError);
        }
    }

    public void showError(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_headline_dialog)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
