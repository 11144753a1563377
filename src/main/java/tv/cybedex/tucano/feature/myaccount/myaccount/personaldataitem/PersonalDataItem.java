/*
 * Shows one row of the account's personal-data section in a FastAdapter list, built from a
 * PersonalData value. bindView fills the headline, content and button text, then picks a layout by
 * tag. The download row maps its status string onto PersonalDataStatus to choose between an idle
 * button, a primary button and a loading message. Every other row shows the button with the tip
 * hidden. Clicks and failed downloads are passed to the ActionListener set through withListener.
 */
package tv.cybedex.tucano.feature.myaccount.myaccount.personaldataitem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;
import java.util.Objects;

import com.mikepenz.fastadapter.items.AbstractItem;

import sd.ViewUtils;

import tv.cybedex.tucano.common.restservice.pojo.user.settings.PersonalData;

/**
 * getType returns a view id, which FastAdapter uses as the item view type. Rows of this class
 * therefore share view holders with each other and with no other type.
 */
public final class PersonalDataItem extends AbstractItem<PersonalDataItem, PersonalDataItem.ViewHolder> {
    public PersonalData data;

    /**
     * This may stay null. The click handler and the FAILED branch both check it before calling it.
     */
    private ActionListener listener;

    public PersonalDataItem withData(PersonalData data) {
        this.data = data;
        return this;
    }

    public PersonalDataItem withListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    public PersonalData getData() {
        return data;
    }

    public void setData(PersonalData data) {
        this.data = data;
    }

    @Override
    public int getType() {
        return R.id.container_personal_data_item;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_personal_data;
    }

    public interface ActionListener {
        /**
         * The tag is passed along, so one listener can tell a download request from an account
         * deletion.
         */
        void onAction(PersonalDataTag tag, PersonalDataItem item);

        /**
         * Receives a string resource id, not a message text.
         */
        void showError(int error);
    }

    @Override
    public ViewHolder getViewHolder(View v) {
        return new ViewHolder(v);
    }

    public static final class ViewHolder extends FastAdapter.ViewHolder<PersonalDataItem> {

        @BindView(R.id.txt_v_personal_data_headline)
        public TextView personalHeadlineTxt;

        @BindView(R.id.txt_v_personal_data_tip)
        public TextView personalDataDownloadTip;

        @BindView(R.id.txt_v_personal_data_content)
        public TextView personalContentTxt;

        @BindView(R.id.txt_v_personal_data_loading_msg)
        public TextView personalDataLoadingMsg;

        @BindView(R.id.btn_personal_data_action)
        public AppCompatButton personalDataActionBtn;

        public ViewHolder(View view) {
            super(view);
            // A null view skips ButterKnife binding, which leaves all five view fields null.
            if (view != null)
                ButterKnife.bind(this, view);
        }

        @Override
        public void bindView(PersonalDataItem item, List<Object> list) {
            getHeadlineText().setText(item.getData().getHeadline());
            getContentText().setText(item.getData().getContent());
            getActionButton().setText(item.getData().getAction());
            // The listener is read when the click happens.
            getActionButton().setOnClickListener(v -> {
                if (item.listener != null)
                    item.listener.onAction(item.getData().getTag(), item);
            });
            // Only the download row has a status and a tip. Other rows hide the tip explicitly,
            // because a recycled holder may have shown it for a download row before.
            if (item.getData().getTag() == PersonalDataTag.DOWNLOAD_PERSONAL_DATA) {
                Context context = getLoadingMessage().getContext();
                updateStatus(context, item);
                showDownloadTip(getDownloadTipText().getContext());
            } else {
                showActionState();
                ViewUtils.hide(getDownloadTipText());
            }
        }

        /**
         * Status strings are compared with PersonalDataStatus values using Objects.equals, so a
         * null status causes no exception. A status that matches none of the branches leaves the
         * button, loading message and style as they were.
         */
        private void updateStatus(Context context, PersonalDataItem item) {
            String status = item.getData().getStatus();
            if (Objects.equals(status, PersonalDataStatus.DEFAULT.getValue()))
                showIdleState();
            else if (Objects.equals(status, PersonalDataStatus.ORDERED.getValue())
                    || Objects.equals(status, PersonalDataStatus.IN_PROGRESS.getValue())) {
                showLoadingState();
                // valueOf looks the constant up by its name. This works here because, for these
                // statuses, the value string equals the constant name, for example "ORDERED" gives
                // ORDERED.
                getLoadingMessage().setText(context.getString(PersonalDataStatus.valueOf(status).getMessageRes()));
            } else if (Objects.equals(status, PersonalDataStatus.IN_PROGRESS_TRACK.getValue())) {
                showLoadingState();
                // The tracking message takes one format argument, filled with the progress from
                // the data.
                getLoadingMessage().setText(context.getString(PersonalDataStatus.valueOf(status).getMessageRes(),
                        item.getData().getProgress()));
            } else if (Objects.equals(status, PersonalDataStatus.DONE.getValue())) {
                // A finished download shows the button in the primary style.
                showActionState();
                setActionStyle(true);
            } else if (Objects.equals(status, PersonalDataStatus.FAILED.getValue())) {
                // A failed download shows the idle button and reports the error. showError runs on
                // every bind that sees FAILED, so each rebind reports it again.
                showIdleState();
                if (item.listener != null)
                    item.listener.showError(R.string.msg_download_personal_data_failed_status);
            }
        }

        /**
         * true selects the primary background and text colours; false selects the log-out
         * selectors, which serve as the idle look.
         */
        private void setActionStyle(boolean primary) {
            AppCompatButton actionBtn = getActionButton();
            if (primary) {
                actionBtn.setBackgroundResource(R.drawable.button_primary_color_selector);
                actionBtn.setTextColor(AppCompatResources.getColorStateList(actionBtn.getContext(),
                        R.color.text_button_primary_color_selector));
            } else {
                actionBtn.setBackgroundResource(R.drawable.log_out_button_color_selector);
                actionBtn.setTextColor(AppCompatResources.getColorStateList(actionBtn.getContext(),
                        R.color.log_out_text_color_selector));
            }
        }

        private void showDownloadTip(Context context) {
            ViewUtils.show(getDownloadTipText());
            getDownloadTipText().setText(context.getString(R.string.title_download_personal_data_tip));
        }

        private void showIdleState() {
            showActionState();
            setActionStyle(false);
        }

        /**
         * The button and the loading message are always toggled as a pair, so exactly one of them
         * is visible.
         */
        private void showActionState() {
            ViewUtils.show(getActionButton());
            ViewUtils.hide(getLoadingMessage());
        }

        private void showLoadingState() {
            ViewUtils.hide(getActionButton());
            ViewUtils.show(getLoadingMessage());
        }

        @Override
        public void unbindView(PersonalDataItem item) {
            // The row's click handler is cleared; the item keeps its listener for the next bind.
            getActionButton().setOnClickListener(null);
        }

        public TextView getLoadingMessage() {
            return personalDataLoadingMsg;
        }

        public TextView getHeadlineText() {
            return personalHeadlineTxt;
        }

        public TextView getDownloadTipText() {
            return personalDataDownloadTip;
        }

        public TextView getContentText() {
            return personalContentTxt;
        }

        public AppCompatButton getActionButton() {
            return personalDataActionBtn;
        }
    }

    public enum PersonalDataTag {
        DOWNLOAD_PERSONAL_DATA,
        DELETE_ACCOUNT
    }

    /**
     * Each constant pairs the status string sent in PersonalData with the string resource shown
     * for it. DEFAULT's message id is -1, which updateStatus never reads, because DEFAULT goes
     * straight to the idle state.
     */
    public enum PersonalDataStatus {

        DEFAULT("", -1),
        ORDERED("ORDERED", R.string.msg_download_personal_data_ordred_status),
        IN_PROGRESS("IN_PROGRESS", R.string.msg_download_personal_data_in_progress_status),
        IN_PROGRESS_TRACK("IN_PROGRESS_TRACK", R.string.msg_download_personal_data_in_progress_track_status),
        DONE("DONE", R.string.msg_download_personal_data_done_status),
        FAILED("FAILED", R.string.msg_download_personal_data_failed_status);

        private String value;

        private int messageRes;

        PersonalDataStatus(String value, int messageRes) {
            this.value = value;
            this.messageRes = messageRes;
        }

        public int getMessageRes() {
            return messageRes;
        }

        public String getValue() {
            return value;
        }
    }
}
