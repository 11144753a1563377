/*
 * A dialog fragment that shows the action items a subclass supplies as a vertical list and reports
 * a tapped row's position to the subclass through onActionSelected. The host Context it attaches
 * to must implement ActionListener, which is told when the dialog is dismissed. The dialog
 * dismisses itself whenever it is paused.
 */
package tv.cybedex.tucano.common.view.bottomaction;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.calvaren.R;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import base.BaseDialogFragment;

import java.util.List;

import listener.ActionListener;

public abstract class BaseBottomActionDialog extends BaseDialogFragment {

    @BindView(R.id.rv_bottom_actions)
    protected RecyclerView actionsList;

    private FastItemAdapter adapter;
    private ActionListener listener;

    public BaseBottomActionDialog() {
        // The adapter is created here, before any view exists, so setupActionList can attach it
        // once the view is created.
        adapter = new FastItemAdapter<>();
    }

    /**
     * Returning true marks the click as consumed once the subclass has handled it.
     */
    private boolean onActionClicked(View v, IAdapter itemAdapter, IItem item, int position) {
        onActionSelected(position);
        return true;
    }

    /**
     * Runs from onCreateView after super.onCreateView, so it relies on actionsList already being
     * bound at that point. Any items in the adapter are replaced with the subclass's list.
     */
    private void setupActionList() {
        actionsList.setAdapter(adapter);
        actionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.set(getActions());
        adapter.withOnClickListener((v, itemAdapter, item, position) -> onActionClicked(v, itemAdapter, item, position));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_bottom_actions;
    }

    protected abstract List<IItem> getActions();

    protected abstract void onActionSelected(int position);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement ActionListener.
        listener = (ActionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupActionList();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        listener.onDismissed();
        // Clearing the reference keeps the dialog from holding on to the host after it closes.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because of this, the dialog closes as soon as the host leaves the foreground, and the
        // listener's onDismissed runs through onDismiss.
        dismiss();
    }
}
