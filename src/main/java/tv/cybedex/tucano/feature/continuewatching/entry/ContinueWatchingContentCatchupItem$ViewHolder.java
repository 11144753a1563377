package tv.cybedex.tucano.feature.continuewatching.entry;

import com.mikepenz.fastadapter.FastAdapter;

public final class ContinueWatchingContentCatchupItem$ViewHolder extends FastAdapter.ViewHolder<Object> {

  protected ContinueWatchingContentCatchupItem$ViewHolder() {
    // Passes null as the only argument to the parent constructor.
    super(null);
  }
}
