package tv.cybedex.tucano.feature.continuewatching.entry;

import f8.b_2;

public final class ContinueWatchingContentCatchupItem$ViewHolder extends b_2.f_2<Object> {

  protected ContinueWatchingContentCatchupItem$ViewHolder() {
    // Passes null as the only argument to the parent constructor.
    super(null);
  }
}
