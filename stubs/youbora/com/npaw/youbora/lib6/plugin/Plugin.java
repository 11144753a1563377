// Stand-in for the NPAW Youbora analytics library: a plugin that holds its options and adapter
// and sends no analytics anywhere.
package com.npaw.youbora.lib6.plugin;

import android.app.Activity;
import android.content.Context;

import com.npaw.youbora.lib6.adapter.PlayerAdapter;

public class Plugin {
    private final Options options;
    private final Context context;
    private PlayerAdapter<?> adapter;
    private Activity activity;

    public Plugin(Options options, Context context) {
        this.options = options;
        this.context = context;
    }

    public Options getOptions() {
        return options;
    }

    public PlayerAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(PlayerAdapter<?> adapter) {
        this.adapter = adapter;
        if (adapter != null) adapter.setPlugin(this);
    }

    public void removeAdapter() {
        if (adapter != null) adapter.setPlugin(null);
        adapter = null;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * In this stub this does nothing, unlike Youbora, whose plugin sends an init event to its
     * servers.
     */
    public void fireInit() {
    }
}
