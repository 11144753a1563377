package base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvaren.R;

import util.ContextUtils;

import viewmodel.BaseViewModel;

/**
 * A screen with its view model: the view model comes from the screen's factory before the screen
 * binds its layout, and the errors it reports are shown. The screen speaks the language the user
 * picked. A screen that names no view model class makes its view models itself. The screens name
 * the hooks in several ways: each one falls through to the next.
 */
public abstract class BaseActivity<VM extends ViewModel, F extends ViewModelProvider.Factory> extends AppCompatActivity {
    protected VM viewModel;

    public Class<VM> getViewModelClass() {
        return null;
    }

    public F getViewModelFactory() {
        return provideViewModelFactory();
    }

    public F provideViewModelFactory() {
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
        initBindings();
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
