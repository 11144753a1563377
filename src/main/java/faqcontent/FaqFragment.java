package faqcontent;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvaren.R;

import io.reactivex.disposables.CompositeDisposable;

import repository.AccountRepository;

import timber.log.Timber;

import tv.cybedex.tucano.feature.faq.FAQAnswerActivity;

/**
 * The questions of the FAQ, from the back end; a question opens its answer.
 */
public class FaqFragment extends Fragment {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static FaqFragment newInstance() {
        return new FaqFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        LinearLayout questions = view.findViewById(R.id.faq_questions);
        disposables.add(new AccountRepository(requireContext()).getFaq().subscribe(result -> {
            for (FaqAnswer answer : result.getFaq()) {
                TextView question = (TextView) inflater.inflate(R.layout.item_faq_question, questions, false);
                question.setText(answer.getTitle());
                question.setOnClickListener(v -> startActivity(new Intent(requireContext(), FAQAnswerActivity.class)
                        .putExtra("com.calvaren.EXTRA_FAQ_ANSWER", answer)));
                questions.addView(question);
            }
        }, Timber::w));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }
}
