package base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * A dialog showing its layout, with the subclass's ButterKnife bindings made on it and, when it
 * names a view model class, its view model. The view model belongs to the activity, so dialogs
 * and fragments of one screen share it; it comes from the factory the dialog hands, or else is
 * made plain. Subclasses override the hooks they need.
 */
public abstract class BaseDialogFragment<VM extends ViewModel, F> extends DialogFragment {
    protected VM viewModel;
    private Unbinder unbinder;

    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    public Class<VM> getViewModelClass() {
        return getModelClass();
    }

    public Class<VM> getModelClass() {
        return null;
    }

    public F createViewModelFactory() {
        return provideViewModelFactory();
    }

    public F provideViewModelFactory() {
        return null;
    }

    public F getBinding() {
        return null;
    }

    public F createBinding() {
        return null;
    }

    protected void setupViews() {
    }

    protected void setupListeners() {
    }

    protected void observeViewModel() {
    }

    protected void makeBackgroundTransparent() {
    }

    protected void configureWindowLayout() {
    }

    protected void configureDialogWindow() {
    }

    protected void configureWindow() {
    }

    protected void setupDialogWindow() {
    }

    protected void onDialogStart() {
    }

    /**
     * Shows what a result code of the view model means; subclasses that get codes override it.
     */
    protected void showResultToast(int result) {
    }

    protected void showKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        Class<VM> modelClass = getViewModelClass();
        if (modelClass != null) {
            viewModel = viewModelProvider().get(modelClass);
        }
        setupViews();
        setupListeners();
        return view;
    }

    private ViewModelProvider viewModelProvider() {
        F factory = createViewModelFactory();
        if (factory == null) {
            factory = getBinding();
        }
        if (factory == null) {
            factory = createBinding();
        }
        return factory instanceof ViewModelProvider.Factory
                ? new ViewModelProvider(requireActivity(), (ViewModelProvider.Factory) factory)
                : new ViewModelProvider(requireActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        observeViewModel();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            makeBackgroundTransparent();
            configureWindowLayout();
            configureDialogWindow();
            configureWindow();
            setupDialogWindow();
        }
        onDialogStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A dialog that makes its own view (onCreateView overridden) has its own bindings.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
