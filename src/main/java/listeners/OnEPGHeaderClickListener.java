package listeners;

import models.EpgHeaderItem;

/**
 * Hears a guide header tapped, with its position and data.
 */
public interface OnEPGHeaderClickListener {
    void onHeaderClick(int position, EpgHeaderItem data);
}
