/*
 * Shows a dialog of four daytime radio buttons and stores the one tapped as the selected guide
 * time in the shared view model. When the view is created it first checks the button matching a
 * stored daytime code, then attaches itself as click handler to all four. A tap maps the button to
 * its code, passes it to selectTime and closes the dialog.
 */
package tv.cybedex.tucano.feature.live.epg.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;

import base.BaseDialogFragment;

import com.calvaren.R;

import og.VodDetailsViewModel;
import og.VodDetailsViewModelFactory;

public class ChooseDaytimeDialogFragment extends BaseDialogFragment<VodDetailsViewModel, VodDetailsViewModelFactory> implements View.OnClickListener {


    @BindView(R.id.dialog_fragment_choose_daytime_now)
    RadioButton radioButtonNow;

    @BindView(R.id.dialog_fragment_choose_daytime_morning)
    RadioButton radioButtonMorning;

    @BindView(R.id.dialog_fragment_choose_daytime_noon)
    RadioButton radioButtonNoon;


    @BindView(R.id.dialog_fragment_choose_daytime_evening)
    RadioButton radioButtonEvening;


    VodDetailsViewModelFactory presenter;

    /**
     * Takes no arguments; the dialog reads its starting choice from the view model, not from a
     * bundle.
     */
    public static DialogFragment newInstance() {
        return new ChooseDaytimeDialogFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_choose_daytime;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void setupListeners() {

    }

    @Override
    public Class<VodDetailsViewModel> getViewModelClass() {
        return VodDetailsViewModel.class;
    }

    @Override
    public VodDetailsViewModelFactory provideViewModelFactory() {
        return presenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restoring runs before the click handlers are attached, and setChecked alone does not
        // call selectTime, so opening the dialog never changes the stored time.
        restoreSelection();
        bindClickListeners();
    }

    private void bindClickListeners() {
        radioButtonNow.setOnClickListener(this);
        radioButtonMorning.setOnClickListener(this);
        radioButtonNoon.setOnClickListener(this);
        radioButtonEvening.setOnClickListener(this);
    }

    private void restoreSelection() {
        // Negative values stand for a daytime slot, non-negative ones for an hour
        Integer selected = viewModel.getSelectedTimeLiveData().getValue();
        // Null or an hour value (zero or more) leaves every button unchecked; only -1 to -4 check
        // one, and any other negative code returns without checking.
        if (selected != null && selected < 0) {
            RadioButton selectedButton;
            switch (selected) {
                case -1:
                    selectedButton = radioButtonNow;
                    break;
                case -2:
                    selectedButton = radioButtonMorning;
                    break;
                case -3:
                    selectedButton = radioButtonNoon;
                    break;
                case -4:
                    selectedButton = radioButtonEvening;
                    break;
                default:
                    return;
            }
            selectedButton.setChecked(true);
        }

    }

    @Override
    public void onClick(View view) {
        int time;
        // The codes match restoreSelection: -1 now, -2 morning, -3 noon, -4 evening. A click from
        // any other view returns and leaves the dialog open.
        switch (view.getId()) {
            case R.id.dialog_fragment_choose_daytime_now:
                time = -1;
                break;
            case R.id.dialog_fragment_choose_daytime_evening:
                time = -4;
                break;
            case R.id.dialog_fragment_choose_daytime_noon:
                time = -3;
                break;
            case R.id.dialog_fragment_choose_daytime_morning:
                time = -2;
                break;
            default:
                return;
        }
        viewModel.selectTime(time);
        // Allowing state loss lets the dismiss go through even after the host has saved its state,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }
}
