package presenters;

import android.content.Context;

import viewmodel.ViewModelFactory;

/**
 * Makes the view models of the category list.
 */
public class CategoryListPresenter extends ViewModelFactory {
    public CategoryListPresenter(Context context) {
        super(context);
    }
}
