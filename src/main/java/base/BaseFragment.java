package base;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.calvaren.R;

import viewmodel.BaseViewModel;

/**
 * A fragment with its view model, made by the factory getViewModel() hands before the fragment
 * creates its view; the errors the view model reports are shown. The fragments name the hooks in
 * several ways: each one falls through to the next.
 */
public abstract class BaseFragment<VM extends ViewModel, F extends ViewModelProvider.Factory> extends Fragment {
    protected VM viewModel;

    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflateView(inflater, container);
    }

    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public Class<VM> getModelClass() {
        return getViewModelClass();
    }

    public Class<VM> getViewModelClass() {
        return null;
    }

    /**
     * The factory of the fragment's view model.
     */
    public F getViewModel() {
        return provideViewModelFactory();
    }

    public F provideViewModelFactory() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this, getViewModel()).get(getModelClass());
        return createView(inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (viewModel instanceof BaseViewModel) {
            ((BaseViewModel) viewModel).error().observe(getViewLifecycleOwner(), this::showError);
        }
    }

    public void showMessage(int messageRes) {
        Toast.makeText(requireContext(), messageRes, Toast.LENGTH_LONG).show();
    }

    public void showError(String message) {
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.error_headline_dialog)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
