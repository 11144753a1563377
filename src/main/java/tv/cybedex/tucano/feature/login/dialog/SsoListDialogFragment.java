/*
 * Shows the enabled SSO operators that the activity's LoginViewModel publishes, and hands the one
 * tapped to the listener given to Companion.newInstance. The view model comes from the activity's
 * store, so this dialog reads the same operator data as the rest of the login flow. Each list item
 * calls back onOperatorSelected, which closes the dialog before the listener is told.
 */
package tv.cybedex.tucano.feature.login.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvaren.R;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import tv.cybedex.tucano.common.model.sso.SSOOperatorData;
import tv.cybedex.tucano.feature.login.dialog.sso_list.SSOListContentItem;

import viewmodel.LoginViewModel;

/**
 * Lists the TV operators of the login screen; picking one closes the list and tells the listener.
 */
public class SsoListDialogFragment extends DialogFragment {
    public static final Companion Companion = new Companion();

    private final FastItemAdapter<SSOListContentItem> adapter = new FastItemAdapter<>();
    /**
     * Set only by Companion.newInstance and not kept in the arguments, so it is null for a
     * fragment made any other way; a selection then only closes the dialog.
     */
    private OnSsoSelectedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sso_list, container, false);
        RecyclerView list = view.findViewById(R.id.sso_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        // Bound to the view's lifecycle, not the fragment's, so a recreated view registers its own
        // observer without the old one still firing.
        new ViewModelProvider(requireActivity()).get(LoginViewModel.class).ssoOperators()
                .observe(getViewLifecycleOwner(), this::showOperators);
        return view;
    }

    /**
     * Rebuilds the whole list on each update: disabled operators are dropped and adapter.set
     * replaces what was shown, so an update with none enabled empties the list.
     */
    private void showOperators(List<SSOOperatorData> operators) {
        List<SSOListContentItem> items = new ArrayList<>();
        for (SSOOperatorData operator : operators) {
            if (operator.isEnabled()) {
                items.add(new SSOListContentItem(operator, this::onOperatorSelected));
            }
        }
        adapter.set(items);
    }

    /**
     * Returns Unit because the item takes a Kotlin function; dismissing first closes the list even
     * when there is no listener to tell.
     */
    private Unit onOperatorSelected(SSOOperatorData operator) {
        dismiss();
        if (listener != null) {
            listener.onSsoSelected(operator);
        }
        return Unit.INSTANCE;
    }

    public interface OnSsoSelectedListener {
        void onSsoSelected(SSOOperatorData operator);
    }

    public static final class Companion {
        private Companion() {
        }

        public SsoListDialogFragment newInstance(OnSsoSelectedListener listener) {
            SsoListDialogFragment fragment = new SsoListDialogFragment();
            fragment.listener = listener;
            return fragment;
        }
    }
}
