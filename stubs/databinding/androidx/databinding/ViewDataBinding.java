// Stand-in for androidx.databinding.ViewDataBinding (databinding-runtime, an AAR that the Android
// Gradle plugin brings and no registry here serves): the base of the hand-written binding
// classes, holding the root view of the layout they bind.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
