/*
 * A full-screen dialog that lists the languages in the preferred_language array so the user can
 * pick one. newInstance stores the dialog type in the arguments and attaches the listener.
 * onCreateView binds the views, fills the RecyclerView with one LanguageContentItem per recognized
 * locale, marks the one matching the saved preference, and then sets buttons and background from
 * the type. Tapping a row saves that language id through LanguagePreferences, dismisses the dialog
 * and only then notifies the listener. The back and close buttons both just dismiss.
 */
package tv.cybedex.tucano.feature.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.calvaren.R;

import com.mikepenz.fastadapter.IItem;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.List;

import sd.ViewUtils;

import utils.LanguagePreferences;

import tv.cybedex.tucano.common.model.Language;

public class LanguageDialogFragment extends DialogFragment {

	private Unbinder unbinder;

	@BindView(R.id.language_recycler_view)
	RecyclerView languageRecyclerView;

	@BindView(R.id.container)
	LinearLayout container;

	@BindView(R.id.language_back)
	AppCompatImageView btnBack;

	@BindView(R.id.language_close)
	AppCompatImageView btnClose;

	/**
	 * Created along with the fragment rather than with each view; populateLanguages replaces its
	 * contents each time it runs.
	 */
	FastItemAdapter<IItem> adapter = new FastItemAdapter<>();

	private LanguageSelectionListener listener;

	public LanguageDialogFragment() {
	}

	public static LanguageDialogFragment newInstance(LanguageDialogType type, LanguageSelectionListener listener) {
		Bundle arguments = new Bundle();
		// The type is stored as its int value, and applyDialogType compares that number with 1.
		arguments.putInt("DIALOG_TYPE", type.getValue());
		LanguageDialogFragment fragment = new LanguageDialogFragment();
		fragment.setArguments(arguments);
		fragment.setListener(listener);
		return fragment;
	}


	public void setListener(LanguageSelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_language_dialog, container, false);
		unbinder = ButterKnife.bind(this, v);

		// Both calls need the views bound on the line above.
		populateLanguages();
		applyDialogType(getArguments().getInt("DIALOG_TYPE"));

		return v;
	}

	// Type 1 shows the back button on the home background; any other type shows the close button over a dimmed background
	private void applyDialogType(int intType) {
		if (intType != 1) {
			ViewUtils.show(btnClose);
			ViewUtils.hide(btnBack);
			container.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.black_60, getContext().getTheme()));
		} else {
			ViewUtils.hide(btnClose);
			ViewUtils.show(btnBack);
			container.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.home_background, getContext().getTheme()));
		}
	}

	/**
	 * Back and close share this handler; applyDialogType shows only one of them.
	 */
	@OnClick({R.id.language_back, R.id.language_close})
	void onClose(View view) {
		dismiss();
	}

	@Override
	public void onDestroyView() {
		if (unbinder != null)
			unbinder.unbind();
		unbinder = null;
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		// Same window setup as the OAuth dialog: transparent background with full-screen width and
		// height.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		if (dialog != null) {
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setLayout(width, height);
		}
	}

	private void populateLanguages() {
		Context context = getContext();
		// Without a context, the method returns before attaching the adapter, so the list stays
		// empty.
		if (context == null)
			return;

		List<IItem> items = new ArrayList<>();

		String[] locales = context.getResources().getStringArray(R.array.preferred_language);
		for (String locale : locales) {
			// Entries that fromString cannot turn into a Language are skipped, so an array of
			// three locales with one unrecognized entry yields two rows.
			Language language = Language.fromString(locale);

			if (language != null) {
				// An item is marked selected when its id equals the saved preference, which is
				// read again for each locale.
				items.add(new LanguageContentItem()
					.setLanguage(language)
					.setClickListener(this::onLanguageChosen)
					.setSelected(language.getId().equals(LanguagePreferences.getLanguageId(getContext()))));
			}

		}

		languageRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		languageRecyclerView.setAdapter(adapter);
		// set replaces any earlier items rather than appending to them.
		adapter.set(items);

	}

	private void onLanguageChosen(LanguageContentItem item) {
		// The new id is saved before the listener runs, so the listener already sees the updated
		// preference.
		LanguagePreferences.setLanguageId(getContext(), item.getLanguage().getId());
		dismiss();
		if (listener != null)
			listener.onLanguageSelected();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public interface LanguageSelectionListener {
		void onLanguageSelected();
	}
}
