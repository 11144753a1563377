/*
 * Wraps an inflated FAQ answer layout. It looks up the toolbar and the two text views once, when
 * bind is called, so callers can set the answer without searching the tree again.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.calvaren.R;

/**
 * Binding of activity_faq_answer, an answer of the FAQ under its toolbar.
 */
public class ActivityFaqAnswerBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final TextView answerText;
    public final TextView descriptionText;

    /**
     * Each lookup searches below root, so an id missing from that layout leaves its field null.
     */
    private ActivityFaqAnswerBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        answerText = root.findViewById(R.id.answer_text);
        descriptionText = root.findViewById(R.id.description_text);
    }

    public static ActivityFaqAnswerBinding bind(View root) {
        return new ActivityFaqAnswerBinding(root);
    }
}
