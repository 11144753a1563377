// Stand-in for the NPAW Youbora analytics library: an adapter bound to one player; its events go
// nowhere.
package com.npaw.youbora.lib6.adapter;

import com.npaw.youbora.lib6.plugin.Plugin;

public class BaseAdapter<PlayerT> {
    private final PlayerT player;
    private Plugin plugin;

    public BaseAdapter(PlayerT player) {
        this.player = player;
    }

    public PlayerT getPlayer() {
        return player;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public void fireStart() {
    }
}
