/*
 * Checks BaseBottomActionDialog through a subclass offering two list items, shown from a
 * FragmentActivity that counts onDismissed calls. The test shows the dialog, lays out its
 * RecyclerView by hand and taps a row, expecting the subclass to receive that position. It then
 * pauses the host and expects the dialog to be removed, the host to be told once and the list
 * reference to be cleared.
 */
package tv.cybedex.tucano.common.view.bottomaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listener.ActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseBottomActionDialogTest {

    /**
     * The host implements ActionListener so the dialog can report its dismissal; dismissed counts
     * those reports.
     */
    public static class HostActivity extends FragmentActivity implements ActionListener {
        int dismissed;

        @Override
        public void onDismissed() {
            dismissed++;
        }
    }

    /**
     * A bare FastAdapter item that inflates the platform's one-line list row; its type is a
     * platform resource id.
     */
    public static class Action extends AbstractItem<Action, RecyclerView.ViewHolder> {
        @Override
        public int getType() {
            return android.R.id.text1;
        }

        @Override
        public int getLayoutRes() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new RecyclerView.ViewHolder(view) { };
        }
    }

    public static class TwoActionsDialog extends BaseBottomActionDialog {
        /**
         * Records each position passed to onActionSelected, in call order.
         */
        final List<Integer> selected = new ArrayList<>();

        @Override
        protected List<IItem> getActions() {
            return Arrays.asList(new Action(), new Action());
        }

        @Override
        protected void onActionSelected(int position) {
            selected.add(position);
        }
    }

    @Test
    public void listsTheActionsPassesTheTappedPositionAndTellsTheHostOnDismiss() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity host = controller.get();
        TwoActionsDialog dialog = new TwoActionsDialog();
        dialog.show(host.getSupportFragmentManager(), "actions");
        // Idling the main looper lets the fragment transaction run, so the dialog's view and
        // actionsList exist afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = dialog.actionsList;
        assertEquals(2, list.getAdapter().getItemCount());
        // Without a window the list gets no size of its own, so it is measured and laid out here;
        // otherwise it would have no child views to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 500, list.getMeasuredHeight());
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList(1), dialog.selected);

        // Pausing the host activity is expected to dismiss the dialog.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.dismissed);
        assertFalse(dialog.isAdded());
        assertNull(dialog.actionsList);
    }
}
