/*
 * Shows a dialog listing time entries from HourtimeAdapter and stores the tapped one as the
 * selected guide time in the shared view model. On view creation it attaches the adapter to a
 * vertical list and marks the stored hour if there is one. As the adapter's click listener, it
 * turns a tapped entry into a number, passes it to selectTime and closes the dialog.
 */
package tv.cybedex.tucano.feature.live.epg.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import base.BaseDialogFragment;

import com.calvaren.R;

import og.VodDetailsViewModel;
import og.VodDetailsViewModelFactory;

import ud.OnItemClickListener;

public class ChooseHourtimeDialogFragment extends BaseDialogFragment<VodDetailsViewModel, VodDetailsViewModelFactory> implements OnItemClickListener {


    @BindView(R.id.dialog_fragment_choose_hourtime_recyclerview)
    RecyclerView recyclerview;

    VodDetailsViewModelFactory presenter;

    public static DialogFragment newInstance() {
        return new ChooseHourtimeDialogFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_choose_hourtime;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void setupListeners() {

    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int position) {
        String item = ((HourtimeAdapter) adapter).getItem(position);
        // A position with no item closes the dialog without changing the stored time.
        if(item==null){
            dismiss();
            return;
        }
        // Removing the colon turns the text into a number, for example "08:30" becomes "0830" and
        // then 830, which is never negative and so stays apart from the daytime codes.
        item=item.replace(":","");
        int time = Integer.parseInt(item);
        viewModel.selectTime(time);
        dismiss();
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
        HourtimeAdapter adapter=new HourtimeAdapter(this) ;
        recyclerview.setLayoutManager(new LinearLayoutManager(recyclerview.getContext()));
        recyclerview.setAdapter(adapter);
        Integer selectedHour = viewModel.getSelectedTimeLiveData().getValue();
        // Negative values are daytime codes, so only a non-negative one is marked; the refresh
        // redraws the rows with the mark.
        if(selectedHour!=null&&selectedHour>=0){
            adapter.setSelectedHour(selectedHour);
            adapter.notifyDataSetChanged();
        }

    }
}
