// Stand-in for the NPAW Youbora analytics library: the base of player adapters.
package com.npaw.youbora.lib6.adapter;

public class PlayerAdapter<PlayerT> extends BaseAdapter<PlayerT> {

    public PlayerAdapter(PlayerT player) {
        super(player);
    }
}
