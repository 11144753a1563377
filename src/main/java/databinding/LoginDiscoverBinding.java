package databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.calvaren.R;

/**
 * Binding of login_discover, the link that opens the app without logging in.
 */
public class LoginDiscoverBinding extends ViewDataBinding {
    public final ImageView ivDiscoverArrow;

    private LoginDiscoverBinding(View root) {
        super(root);
        ivDiscoverArrow = root.findViewById(R.id.iv_discover_arrow);
    }

    public static LoginDiscoverBinding bind(View root) {
        return new LoginDiscoverBinding(root);
    }
}
