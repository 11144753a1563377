/*
 * Shows the consent notice with three buttons. Accept and refuse send the answer through
 * AccountRepository and, on success, finish the host activity with RESULT_OK. Manage opens
 * ManageConsentScreenActivity and leaves this screen open. A failed answer is logged and shown in
 * a short toast, and the screen stays open for another try.
 */
package consent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calvaren.R;

import io.reactivex.disposables.CompositeDisposable;

import repository.AccountRepository;

import timber.log.Timber;

import tv.cybedex.tucano.feature.gdprconsentscreen.manageconsentscreen.ManageConsentScreenActivity;

/**
 * The consent notice: the user accepts or refuses the partners' use of their data, which the back
 * end keeps, and the screen closes with RESULT_OK; or opens the consent settings to choose partner
 * by partner first.
 */
public class ConsentScreenFragment extends Fragment {
    /**
     * Cleared in onDestroyView, so a reply that arrives after the view is gone does not reach the
     * activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consent_screen, container, false);
        view.findViewById(R.id.btn_consent_accept).setOnClickListener(v -> answer(true));
        view.findViewById(R.id.btn_consent_refuse).setOnClickListener(v -> answer(false));
        view.findViewById(R.id.btn_consent_manage).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), ManageConsentScreenActivity.class)));
        return view;
    }

    private void answer(boolean accepted) {
        // Each tap builds its own repository and subscription.
        disposables.add(new AccountRepository(requireContext()).answerConsent(accepted).subscribe(result -> {
            requireActivity().setResult(Activity.RESULT_OK);
            requireActivity().finish();
        }, error -> {
            Timber.w(error);
            Toast.makeText(requireContext(), R.string.common_unknown_error, Toast.LENGTH_SHORT).show();
        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear, not dispose: the set stays usable if the fragment builds a new view and the user
        // answers again.
        disposables.clear();
    }
}
