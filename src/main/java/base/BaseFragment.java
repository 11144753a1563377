package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * A fragment with its view model, made by the factory getViewModel() hands before the fragment
 * creates its view.
 */
public abstract class BaseFragment<VM extends ViewModel, F extends ViewModelProvider.Factory> extends Fragment {
    protected VM viewModel;

    public abstract View createView(LayoutInflater inflater, ViewGroup container);

    public abstract Class<VM> getModelClass();

    /**
     * The factory of the fragment's view model.
     */
    public abstract F getViewModel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this, getViewModel()).get(getModelClass());
        return createView(inflater, container);
    }
}
