/*
 * Looks up the login screen's views once from a bound root. The three included layouts (the
 * discover link and both loading overlays) get bindings of their own, so their inner views are
 * reached through those. The binding also keeps the LoginViewModel it is given until it is read
 * back.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.calvaren.R;

import viewmodel.LoginViewModel;

/**
 * Binding of activity_login: the toolbar, the language picker, the network check with its
 * buttons, the container the login options are added to, the discover link and the two loading
 * overlays.
 */
public class ActivityLoginBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final LinearLayout llLanguage;
    public final TextView tvNetworkCheck;
    public final LinearLayout llLoginOptions;
    public final LoginDiscoverBinding layoutDiscover;
    public final AppCompatButton btnRetry;
    public final AppCompatButton btnCancel;
    public final LoginLoadingBinding loadingPhone;
    public final LoginLoadingBinding loadingTablet;
    private LoginViewModel viewModel;

    /**
     * Every child is found under root by id, so bind must be given the root of activity_login. An
     * absent id leaves that field null, and for an included layout the null is passed on to the
     * nested bind.
     */
    private ActivityLoginBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        llLanguage = root.findViewById(R.id.ll_language);
        tvNetworkCheck = root.findViewById(R.id.tv_network_check);
        llLoginOptions = root.findViewById(R.id.ll_login_options);
        // The discover binding is built on the view with id btn_discover, so its arrow is searched
        // for only inside that view.
        layoutDiscover = LoginDiscoverBinding.bind(root.findViewById(R.id.btn_discover));
        btnRetry = root.findViewById(R.id.btn_retry);
        btnCancel = root.findViewById(R.id.btn_cancel);
        // The phone and tablet overlays come from two separate include roots, so each has its own
        // binding; the caller decides which one shows.
        loadingPhone = LoginLoadingBinding.bind(root.findViewById(R.id.loading_phone));
        loadingTablet = LoginLoadingBinding.bind(root.findViewById(R.id.loading_tablet));
    }

    public static ActivityLoginBinding bind(View root) {
        return new ActivityLoginBinding(root);
    }

    /**
     * Only stores the reference and updates no view; getViewModel returns null until this is
     * called.
     */
    public void setViewModel(LoginViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public LoginViewModel getViewModel() {
        return viewModel;
    }
}
