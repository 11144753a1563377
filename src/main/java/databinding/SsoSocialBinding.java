package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

/**
 * Binding of login_sso_social: the social networks as a list under a header, or a button that
 * lists them in a dialog.
 */
public class SsoSocialBinding extends ViewDataBinding {
    public final TextView ssoSocialHeader;
    public final Button btnSsoSocial;
    public final RecyclerView rvSsoSocial;

    private SsoSocialBinding(View root) {
        super(root);
        ssoSocialHeader = root.findViewById(R.id.sso_social_header);
        btnSsoSocial = root.findViewById(R.id.btn_sso_social);
        rvSsoSocial = root.findViewById(R.id.rv_sso_social);
    }

    public static SsoSocialBinding bind(View root) {
        return new SsoSocialBinding(root);
    }

    public static SsoSocialBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.login_sso_social, null, false));
    }
}
