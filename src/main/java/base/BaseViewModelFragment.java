package base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * A fragment with its view model (see BaseFragment) whose content comes from its two-argument
 * onCreateView, and whose messages show as toasts.
 */
public abstract class BaseViewModelFragment<VM extends ViewModel, F extends ViewModelProvider.Factory> extends BaseFragment<VM, F> {

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return onCreateView(inflater, container);
    }

    public void showMessage(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
    }
}
