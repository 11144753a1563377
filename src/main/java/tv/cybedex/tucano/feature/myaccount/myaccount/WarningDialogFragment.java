/*
 * Shows a warning popup with a headline, a description, a close button and a confirm button, and
 * each button runs an action from the caller. setHeadline and setDescription must be called before
 * the view is created, because bindTexts copies the texts only in onViewCreated. The appear action
 * runs when the dialog is created and the disappear action on every dismissal. The buttons close
 * the dialog only if their actions do. The no-argument constructor uses a closing action for both
 * buttons and empty appear and disappear actions.
 */
package tv.cybedex.tucano.feature.myaccount.myaccount;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.calvaren.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import base.BaseDialogFragment;

public final class WarningDialogFragment extends BaseDialogFragment {

    static {
        new Companion(null);
    }
    
    @BindView(R.id.btn_close_popup)
    public Button btnClose;
    @BindView(R.id.btn_confirm_popup)
    public Button btnConfirm;
    @BindView(R.id.txt_v_warning_desc)
    public TextView txtVWarningDesc;
    @BindView(R.id.txt_v_warning_headline)
    public TextView txtVWarningHeadline;
    /**
     * All four actions are fixed at construction and never replaced.
     */
    private final Function0<Unit> appearAction;
    private final Function0<Unit> cancelAction;
    private final Function0<Unit> confirmAction;
    private final Function0<Unit> disappearAction;

    /**
     * These texts are plain fields, not arguments, so a fragment rebuilt through the no-argument
     * constructor has both as null and shows empty text.
     */
    private String description;
    private String headline;

    /**
     * Used by the fragment manager when it restores the dialog: the caller's actions are gone, so
     * either button only closes it.
     */
    public WarningDialogFragment() {
        // Both buttons share this single action, which only dismisses the dialog.
        Function0<Unit> close = () -> {
            dismiss();
            return Unit.INSTANCE;
        };
        this.cancelAction = close;
        this.confirmAction = close;
        this.appearAction = EmptyAppearAction.INSTANCE;
        this.disappearAction = EmptyDisappearAction.INSTANCE;
    }

    /**
     * The buttons run these actions exactly as given, so a confirm or cancel action that should
     * close the dialog must call dismiss itself.
     */
    public WarningDialogFragment(Function0<Unit> cancelAction, Function0<Unit> confirmAction, Function0<Unit> onDialogAppear, Function0<Unit> onDialogDisappear) {
        super();
        Intrinsics.checkNotNullParameter(cancelAction, "cancelAction");
        Intrinsics.checkNotNullParameter(confirmAction, "confirmAction");
        Intrinsics.checkNotNullParameter(onDialogAppear, "onDialogAppear");
        Intrinsics.checkNotNullParameter(onDialogDisappear, "onDialogDisappear");
        this.cancelAction = cancelAction;
        this.confirmAction = confirmAction;
        this.appearAction = onDialogAppear;
        this.disappearAction = onDialogDisappear;
    }

    /**
     * Bit 4 of mask replaces onDialogAppear with a no-op and bit 8 replaces onDialogDisappear with
     * one, ignoring the passed value. For example, mask = 12 keeps only the cancel and confirm actions.
     */
    public WarningDialogFragment(Function0 cancelAction, Function0 confirmAction, Function0 onDialogAppear, Function0 onDialogDisappear, int mask, DefaultConstructorMarker marker) {
        // Bits 1 and 2 are ignored: the cancel and confirm actions are always taken as passed.
        this(cancelAction, confirmAction, (mask & 4) != 0 ? EmptyAppearAction.INSTANCE : onDialogAppear, (mask & 8) != 0 ? EmptyDisappearAction.INSTANCE : onDialogDisappear);
    }

    /**
     * It reads the stored fields once, at view creation, so a later setHeadline or setDescription
     * does not change the views.
     */
    private final void bindTexts() {
        TextView headlineView = getTxtVWarningHeadline();
        String headline = this.headline;
        if (headline == null) {
            headline = "";
        }
        headlineView.setText(headline);
        TextView descriptionView = getTxtVWarningDesc();
        String description = this.description;
        descriptionView.setText(description != null ? description : "");
    }
    @Override
    protected void setupListeners() {
        // Each button only runs its own action; whether the dialog closes depends on that action.
        getBtnClose().setOnClickListener(view -> {
                onCancelClicked(this, view);
        });
        getBtnConfirm().setOnClickListener(view -> {
                onConfirmClicked(this, view);
        });
    }

    private static final void onCancelClicked(WarningDialogFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.cancelAction.invoke();
    }

    private static final void onConfirmClicked(WarningDialogFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.confirmAction.invoke();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_warning;
    }

    @Override
    protected void onDialogStart() {

    }
    @Override
    protected void configureWindow() {
        Dialog this_run = getDialog();
        if (this_run != null) {
            Window window = this_run.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Full width, height of the content, centered.
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER;
                window.setAttributes(layoutParams);
            }
        }
    }
    

    /**
     * Returns the bound button. While binding has not run or has been cleared,
     * throwUninitializedPropertyAccessException throws, so the return null is never reached.
     */
    public final Button getBtnClose() {
        Button button = this.btnClose;
        if (button != null) {
            return button;
        }
       Intrinsics.throwUninitializedPropertyAccessException("btnClose");
        return null;
    }

    public final Button getBtnConfirm() {
        Button button = this.btnConfirm;
        if (button != null) {
            return button;
        }
       Intrinsics.throwUninitializedPropertyAccessException("btnConfirm");
        return null;
    }

    public final TextView getTxtVWarningDesc() {
        TextView textView = this.txtVWarningDesc;
        if (textView != null) {
            return textView;
        }
       Intrinsics.throwUninitializedPropertyAccessException("txtVWarningDesc");
        return null;
    }

    public final TextView getTxtVWarningHeadline() {
        TextView textView = this.txtVWarningHeadline;
        if (textView != null) {
            return textView;
        }
       Intrinsics.throwUninitializedPropertyAccessException("txtVWarningHeadline");
        return null;
    }

    public final void setDescription(String str) {
        this.description = str;
    }

    public final void setHeadline(String str) {
        this.headline = str;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The appear action runs before the base dialog is built, once for each onCreateDialog
        // call.
        this.appearAction.invoke();
        Dialog onCreateDialog = super.onCreateDialog(savedInstanceState);
        Intrinsics.checkNotNullExpressionValue(onCreateDialog, "super.onCreateDialog(savedInstanceState)");
        return onCreateDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // The disappear action runs before the base onDismiss on every dismissal, including one
        // started by the default closing action.
        this.disappearAction.invoke();
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Listeners and texts are set only once the view exists, because both read the bound view
        // fields.
        setupListeners();
        bindTexts();
    }

    public static final class Companion {
        
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
