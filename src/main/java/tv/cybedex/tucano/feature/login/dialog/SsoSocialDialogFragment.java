/*
 * Shows the enabled social sign-in options that the activity's LoginViewModel publishes, and hands
 * the one tapped to the listener given to Companion.newInstance. The view model comes from the
 * activity's store, so this dialog reads the same data as the login screen. It reuses the operator
 * list's layout, and each item calls back onSocialSelected, which closes the dialog before the
 * listener is told.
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

import kotlin.Pair;
import kotlin.Unit;

import tv.cybedex.tucano.common.model.config.SsoSocialData;
import tv.cybedex.tucano.feature.login.dialog.sso_social_list.SSOSocialListItem;

import viewmodel.LoginViewModel;

/**
 * Lists the social networks of the login screen that are enabled; picking one closes the list and
 * tells the listener.
 */
public class SsoSocialDialogFragment extends DialogFragment {
    public static final Companion Companion = new Companion();

    private final FastItemAdapter<SSOSocialListItem> adapter = new FastItemAdapter<>();
    /**
     * Set only by Companion.newInstance and not kept in the arguments, so it is null for a
     * fragment made any other way; a selection then only closes the dialog.
     */
    private OnSsoSocialSelectedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sso_list, container, false);
        RecyclerView list = view.findViewById(R.id.sso_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        // Bound to the view's lifecycle, so a recreated view registers its own observer without
        // the old one still firing.
        new ViewModelProvider(requireActivity()).get(LoginViewModel.class).ssoSocials()
                .observe(getViewLifecycleOwner(), this::showSocials);
        return view;
    }

    /**
     * Only the pair's list is read; its Boolean plays no part here. The list is rebuilt whole on
     * each update, disabled entries are dropped, and with none enabled it ends up empty.
     */
    private void showSocials(Pair<List<SsoSocialData>, Boolean> socials) {
        List<SSOSocialListItem> items = new ArrayList<>();
        for (SsoSocialData social : socials.getFirst()) {
            if (social.isEnabled()) {
                items.add(new SSOSocialListItem(social, this::onSocialSelected));
            }
        }
        adapter.set(items);
    }

    /**
     * Returns Unit because the item takes a Kotlin function; dismissing first closes the list even
     * when there is no listener.
     */
    private Unit onSocialSelected(SsoSocialData social) {
        dismiss();
        if (listener != null) {
            listener.onSsoSocialSelected(social);
        }
        return Unit.INSTANCE;
    }

    public interface OnSsoSocialSelectedListener {
        void onSsoSocialSelected(SsoSocialData data);
    }

    public static final class Companion {
        private Companion() {
        }

        public SsoSocialDialogFragment newInstance(OnSsoSocialSelectedListener listener) {
            SsoSocialDialogFragment fragment = new SsoSocialDialogFragment();
            fragment.listener = listener;
            return fragment;
        }
    }
}
