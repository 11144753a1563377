/*
 * Wraps the operator login layout and finds both the operator button and the operator grid.
 * Inflate builds the layout unattached for a container to add.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;

/**
 * Binding of login_sso_operator: the operators as a grid, or a button that lists them in a dialog.
 */
public class SsoOperatorBinding extends ViewDataBinding {
    public final Button btnSsoOperators;
    public final RecyclerView rvSsoOperators;

    /**
     * Both views are looked up on every bind, so whichever one callers hide can still be reached.
     * An id missing from the layout leaves that field null.
     */
    private SsoOperatorBinding(View root) {
        super(root);
        btnSsoOperators = root.findViewById(R.id.btn_sso_operators);
        rvSsoOperators = root.findViewById(R.id.rv_sso_operators);
    }

    public static SsoOperatorBinding bind(View root) {
        return new SsoOperatorBinding(root);
    }

    public static SsoOperatorBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.login_sso_operator, null, false));
    }
}
