package faqcontent;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvaren.R;

import io.reactivex.disposables.CompositeDisposable;

import repository.AccountRepository;

import timber.log.Timber;

/**
 * A page of the service from the back end, its title above its text (HTML, links open).
 */
public abstract class PageFragment extends Fragment {
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The page's name at the back end.
     */
    protected abstract String getPageName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        TextView title = view.findViewById(R.id.page_title);
        TextView content = view.findViewById(R.id.page_content);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        disposables.add(new AccountRepository(requireContext()).getPage(getPageName()).subscribe(page -> {
            title.setText(page.getTitle());
            content.setText(Html.fromHtml(page.getContent()));
        }, Timber::w));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }
}
