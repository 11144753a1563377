/*
 * A FastAdapter row for one language in the language dialog. The dialog builds each item by
 * chaining setLanguage, setSelected and setClickListener. FastAdapter inflates item_language and
 * creates a ViewHolder for it. bindView writes the language name, picks the text color from the
 * selected flag and routes row clicks to the item's listener. unbindView removes that listener
 * when the row is recycled.
 */
package tv.cybedex.tucano.feature.login.dialog;

import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvaren.R;

import com.mikepenz.fastadapter.FastAdapter;

import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

import tv.cybedex.tucano.common.model.Language;

class LanguageContentItem extends AbstractItem<LanguageContentItem, LanguageContentItem.ViewHolder> {

	private Language language;
	private boolean selected;
	private ItemClickListener clickListener;

	@Override
	public int getType() {
		// Uses the title view id as the type, so every item of this class shares one view type.
		return R.id.item_language_title;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.item_language;
	}

	@Override
	public ViewHolder getViewHolder(View v) {
		return new ViewHolder(v);
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	public Language getLanguage() {
		return language;
	}

	public LanguageContentItem setLanguage(Language language) {
		this.language = language;
		return this;
	}

	public LanguageContentItem setSelected(boolean selected) {
		this.selected = selected;
		return this;
	}

	public LanguageContentItem setClickListener(ItemClickListener clickListener) {
		this.clickListener = clickListener;
		return this;
	}

	public interface ItemClickListener {
		void onClick(LanguageContentItem item);
	}

	protected static class ViewHolder extends FastAdapter.ViewHolder<LanguageContentItem> {

		@BindView(R.id.item_language_title)
		protected AppCompatTextView titleView;

		public ViewHolder(View view) {
			super(view);

			ButterKnife.bind(this, view);
		}

		/**
		 * With no listener set, a click is ignored.
		 */
		private static void onItemClick(LanguageContentItem item, View v) {
			if (item.clickListener == null)
				return;
			item.clickListener.onClick(item);
		}

		@Override
		public void bindView(LanguageContentItem item, List<Object> list) {
			// An item without a language leaves the row untouched and gets no click handler.
			if (item.language != null) {
				Resources resources = titleView.getContext().getResources();
				titleView.setText(item.language.getName());
				// A selected item is drawn in colorPrimary and every other item in
				// primary_1_color.
				titleView.setTextColor(resources.getColor(item.selected ? R.color.colorPrimary : R.color.primary_1_color));
				itemView.setOnClickListener(v->onItemClick(item,v));
			}
		}

		@Override
		public void unbindView(LanguageContentItem item) {
			// Removing the listener stops a recycled row from firing for the item it showed
			// before.
			itemView.setOnClickListener(null);
		}

	}
}
