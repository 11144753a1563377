/*
 * Displays one FAQ answer that arrives as a Parcelable extra. The title goes to the toolbar with
 * an up arrow, the answer and description are rendered from HTML, and the home button closes the
 * screen. If the extra is missing, the activity finishes before it touches any of the binding's
 * views.
 */
package tv.cybedex.tucano.feature.faq;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;

import base.BaseActivity;

import com.calvaren.R;

import databinding.ActivityFaqAnswerBinding;

import faqcontent.FaqAnswer;

import helpers.ToolbarHelper;

import util.HtmlImageGetter;

public class FAQAnswerActivity extends BaseActivity {

    private ActivityFaqAnswerBinding binding;


    @Override
    public void inflateBinding() {
        // DataBindingUtil sets the content view and returns the binding that setupToolbar and
        // onCreate use.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_faq_answer);
    }


    private void setupToolbar(String title) {
        setSupportActionBar(binding.toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ToolbarHelper.setTitle(this, getSupportActionBar(), title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes the activity instead of navigating to a parent, and the
                // event is still passed to super below.
                finish();
                break;
            default:
                timber.log.Timber.w("not managed");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key must match the one the caller used when putting the answer into the intent.
        FaqAnswer faqAnswer = getIntent().getParcelableExtra("com.calvaren.EXTRA_FAQ_ANSWER");

        // Without an answer there is nothing to show, and the return stops onCreate before the
        // toolbar and text views are touched.
        if (faqAnswer == null) {
            finish();
            return;
        }

        setupToolbar(faqAnswer.getTitle());

        if (faqAnswer.getAnswer() != null) {
            binding.answerText.setText(Html.fromHtml(faqAnswer.getAnswer()));
        }
        if (faqAnswer.getDescription() != null) {
            // Only the description is given an image getter, so image tags in it are loaded into
            // descriptionText, while the answer text is parsed without one.
            binding.descriptionText.setText(Html.fromHtml(faqAnswer.getDescription(),
                    new HtmlImageGetter(binding.descriptionText, this),
                    null));
        }

        // LinkMovementMethod makes the links in the description text tappable.
        binding.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
