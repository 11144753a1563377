package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.calvaren.R;

/**
 * Binding of fragment_sign_up, the sign-up form: the toolbar, the scrolled container the fields
 * are added to, and the loading overlay.
 */
public class FragmentSignUpBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final ScrollView scroll;
    public final LinearLayout container;
    public final LoginLoadingBinding loading;

    private FragmentSignUpBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        scroll = root.findViewById(R.id.scroll);
        container = root.findViewById(R.id.container);
        loading = LoginLoadingBinding.bind(root.findViewById(R.id.loading));
    }

    public static FragmentSignUpBinding bind(View root) {
        return new FragmentSignUpBinding(root);
    }
}
