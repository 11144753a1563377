package ee;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.calvaren.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import tv.cybedex.tucano.feature.vod.player.YoutubePlayerActivity;

/**
 * Binding of activity_youtube_player: the player view (its panel and controls inside it), the
 * header with the title and the back button, which calls the handler, and the menu.
 */
public class YoutubePlayerBinding extends ViewDataBinding {
    public final YouTubePlayerView youtubePlayerView;
    public final View headerView;
    public final TextView titleView;
    public final View menuView;
    private final View backButton;

    private YoutubePlayerBinding(View root) {
        super(root);
        youtubePlayerView = root.findViewById(R.id.youtube_player_view);
        headerView = root.findViewById(R.id.header_view);
        titleView = root.findViewById(R.id.title_view);
        menuView = root.findViewById(R.id.menu_view);
        backButton = root.findViewById(R.id.back_button);
    }

    public static YoutubePlayerBinding bind(View root) {
        return new YoutubePlayerBinding(root);
    }

    public void setHandler(YoutubePlayerActivity.BackClickHandler handler) {
        backButton.setOnClickListener(handler::onBackClick);
    }
}
