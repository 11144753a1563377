package id;

/**
 * A choice of the player's settings list: an audio track, or a subtitle track (index -1 turns
 * subtitles off), by its index among the stream's tracks of that kind.
 */
public class PlayerSetting {
    private final String title;
    private final boolean audio;
    private final int index;

    public PlayerSetting(String title, boolean audio, int index) {
        this.title = title;
        this.audio = audio;
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAudio() {
        return audio;
    }

    public int getIndex() {
        return index;
    }
}
