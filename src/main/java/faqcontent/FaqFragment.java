/*
 * Lists the back end's FAQ questions: on view creation it gets a FaqViewModel, observes the FAQ
 * and rebuilds one tappable row per section, sends errors to the host activity, then asks the
 * model to load. A tap starts FAQAnswerActivity with a FaqAnswer of that question and answer under
 * the extra com.calvaren.EXTRA_FAQ_ANSWER.
 */
package faqcontent;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import base.BaseActivity;

import com.calvaren.R;

import tv.cybedex.tucano.common.restservice.pojo.user.faq.Result;
import tv.cybedex.tucano.feature.faq.FAQAnswerActivity;

import viewmodel.FaqViewModel;

/**
 * The questions of the back end's FAQ; a question opens its answer.
 */
public class FaqFragment extends Fragment {

    public static FaqFragment newInstance() {
        return new FaqFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The factory of this activity's application: lifecycle's shared one keeps the first
        // application it was asked with.
        FaqViewModel viewModel = new ViewModelProvider(this,
                new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(FaqViewModel.class);
        LinearLayout questions = view.findViewById(R.id.faq_questions);
        viewModel.getFaq().observe(getViewLifecycleOwner(), faq -> {
            // Earlier rows go first, because the observer runs again for every new value and when
            // the view is recreated; without this, questions would repeat.
            questions.removeAllViews();
            for (Result.FAQSectionResult item : faq.getFAQ()) {
                // The container is passed for layout params only, not attached; addView below
                // attaches the row.
                TextView question = (TextView) getLayoutInflater().inflate(R.layout.item_faq_question, questions, false);
                question.setText(item.getQuestion());
                // The description is null here, so the answer screen gets only the question and
                // its answer.
                question.setOnClickListener(v -> startActivity(new Intent(requireContext(), FAQAnswerActivity.class)
                        .putExtra("com.calvaren.EXTRA_FAQ_ANSWER", new FaqAnswer(item.getQuestion(), item.getAnswer(), null))));
                questions.addView(question);
            }
        });
        // The cast expects a BaseActivity host; any other activity throws ClassCastException.
        viewModel.error().observe(getViewLifecycleOwner(), ((BaseActivity<?, ?>) requireActivity())::showError);
        viewModel.load();
    }
}
