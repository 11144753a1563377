/*
 * Base for pages that show one FAQ section: onViewCreated gets a FaqViewModel scoped to this
 * fragment, observes the FAQ and renders the HTML that content() builds in one text view, sends
 * errors to the host activity's showError, then calls load(). Subclasses only choose the section.
 */
package faqcontent;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import base.BaseActivity;

import com.calvaren.R;

import tv.cybedex.tucano.common.restservice.pojo.user.faq.Result;

import viewmodel.FaqViewModel;

/**
 * A page of the back end's FAQ, shown as the HTML its content makes.
 */
public abstract class FaqContentFragment extends Fragment {

    /**
     * The page's HTML; empty when the FAQ has none.
     */
    protected abstract String content(Result faq);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FaqViewModel viewModel = new ViewModelProvider(this).get(FaqViewModel.class);
        TextView text = view.findViewById(R.id.faq_content);
        // FROM_HTML_MODE_COMPACT separates block elements, such as the h2 from section(), with
        // single line breaks.
        viewModel.getFaq().observe(getViewLifecycleOwner(), faq -> text.setText(Html.fromHtml(content(faq), Html.FROM_HTML_MODE_COMPACT)));
        // The cast expects a BaseActivity host; any other activity throws ClassCastException here.
        viewModel.error().observe(getViewLifecycleOwner(), ((BaseActivity<?, ?>) requireActivity())::showError);
        viewModel.load();
    }

    /**
     * A section's title over its text.
     */
    protected static String section(Result.FAQSectionResult section) {
        // A null section gives an empty string, so the page stays blank instead of failing; name
        // and answer are joined as they are, so the answer's own tags are kept.
        return section == null ? "" : "<h2>" + section.getName() + "</h2>" + section.getAnswer();
    }
}
