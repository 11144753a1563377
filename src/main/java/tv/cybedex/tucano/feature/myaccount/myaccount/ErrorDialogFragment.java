/*
 * Shows an error popup with a headline, a description and a close button. Companion.newInstance
 * stores both texts in the argument bundle. onViewCreated then wires the close button and copies
 * the bundle texts into the two views. A missing headline falls back to a string resource and a
 * missing description to empty text. configureWindow sizes the dialog window, and the close button
 * only dismisses it.
 */
package tv.cybedex.tucano.feature.myaccount.myaccount;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.calvaren.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import base.BaseDialogFragment;

public final class ErrorDialogFragment extends BaseDialogFragment {
    /**
     * The single companion instance that exposes newInstance; the null argument only selects its
     * public constructor.
     */
    public static final Companion companion = new Companion(null);
    
    /**
     * These view fields are set by ErrorDialogFragment_ViewBinding and nulled again by its unbind.
     * Code reads them through the getters, which throw while a field is null.
     */
    @BindView(R.id.btn_close_popup)
    public Button btnClose;
    @BindView(R.id.txt_v_error_desc)
    public TextView txtVErrorDesc;
    @BindView(R.id.txt_v_error_headline)
    public TextView txtVErrorHeadline;


    /**
     * It dismisses only when a dialog exists and is showing, so a repeated tap, or one after the
     * dialog is gone, does nothing.
     */
    private final void dismissDialog() {
        Dialog dialog = getDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * With no argument bundle both views keep their layout text. A fragment built through
     * newInstance always has a bundle.
     */
    private final void bindArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bind headline
            TextView headlineView = getTxtVErrorHeadline();
            String headline = bundle.getString("BUNDLE_HEADLINE_ERROR");
            // A null headline, as from newInstance(null, "x"), shows the default headline
            // resource.
            if (headline == null) {
                headline = getString(R.string.error_headline_dialog);
            }
            headlineView.setText(headline);
            TextView txtVErrorDesc = getTxtVErrorDesc();
            String description = bundle.getString("BUNDLE_DESC_ERROR");
            // Unlike the headline, a missing description gets no fallback text, so the view is
            // left blank.
            if (description == null) {
                description = "";
            }
            txtVErrorDesc.setText(description);
        }
    }
    @Override
    protected void setupListeners() {
        // Each tap goes through onCloseClicked, which only dismisses the dialog.
        getBtnClose().setOnClickListener(view -> 
            onCloseClicked(this, view)
        );
    }

    private static final void onCloseClicked(ErrorDialogFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
       fragment.dismissDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_error;
    }

    @Override
    protected void onDialogStart() {
    }

    @Override
    protected void configureWindow() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // A full-width dialog as tall as its content, centered.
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

    public final TextView getTxtVErrorDesc() {
        TextView textView = this.txtVErrorDesc;
        if (textView != null) {
            return textView;
        }
       Intrinsics.throwUninitializedPropertyAccessException("txtVErrorDesc");
        return null;
    }

    public final TextView getTxtVErrorHeadline() {
        TextView textView = this.txtVErrorHeadline;
        if (textView != null) {
            return textView;
        }
       Intrinsics.throwUninitializedPropertyAccessException("txtVErrorHeadline");
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Listeners and texts are set only here, once the view exists, because both read the bound
        // view fields.
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
        bindArguments();
    }

    /**
     * A callback for asking for an error popup; either argument may be null.
     */
    public interface ErrorPopupCallback {

        void onShowPopupError(String headline, String desc);

        final class DefaultImpls {
            // Replaces arguments flagged in the mask with their default null value.
            public static void onShowPopupError$default(ErrorPopupCallback callback, String headline, String desc, int mask, Object handler) {
                if (handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onShowPopupError");
                }
                // For example, mask = 2 keeps the headline and sends a null desc, and mask = 3
                // sends null for both.
                callback.onShowPopupError((mask & 1) != 0 ? null : headline, (mask & 2) != 0 ? null : desc);
            }
        }

    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Both texts go into the argument bundle, so they are kept when the fragment is recreated.
         * Either may be null, and bindArguments applies the defaults.
         */
        public final ErrorDialogFragment newInstance(String headline, String desc) {
            Bundle args = new Bundle();
            args.putString("BUNDLE_HEADLINE_ERROR", headline);
            args.putString("BUNDLE_DESC_ERROR", desc);
            ErrorDialogFragment fragment = new ErrorDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
