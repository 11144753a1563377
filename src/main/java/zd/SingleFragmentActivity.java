/*
 * Subclasses supply only createFragment. onCreate sets the layout, makes the toolbar the action
 * bar with a back arrow that finishes the activity, and places the fragment in R.id.container.
 */
package zd;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.calvaren.R;

import util.ContextUtils;

/**
 * A screen showing one fragment, the one createFragment makes, under a toolbar with a back arrow.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {
    private Toolbar toolbar;

    public abstract Fragment createFragment();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The incoming context is replaced by the result of ContextUtils.wrap before the activity
        // uses it.
        super.attachBaseContext(ContextUtils.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back_white);
        toolbar.setNavigationOnClickListener(v -> finish());
        // This runs only on first creation: after recreation the fragment manager restores the
        // fragment itself, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, createFragment()).commit();
        }
    }

    protected void setToolbarTitle(int titleRes) {
        setTitle(titleRes);
    }
}
