/*
 * Immutable holder for one reporter event passed to ReporterEventDelegate.reportEvent: a name plus
 * position, error text, bitrate, width, height, language and speed. All fields are final and set
 * only by the constructor.
 */
package co.belnetra.platform.common;

public class ReporterEvent {

    final String name;
    /**
     * Position is an int here, while the player's position getters return long milliseconds or int
     * seconds; this class fixes no unit.
     */
    final int position;
    final String error;
    final int bitrate;
    final int width;
    final int height;
    final String language;
    /**
     * Speed is a float, unlike the double speed in SeekingEvent.
     */
    final float speed;

    public ReporterEvent(String name,
                         int position,
                         String error,
                         int bitrate,
                         int width,
                         int height,
                         String language,
                         float speed) {
        this.name = name;
        this.position = position;
        this.error = error;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
        this.speed = speed;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public String getError() {
        return error;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getLanguage() {
        return language;
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public String toString() {
        // Lists all eight fields in constructor order; null strings print as null.
        return "ReporterEvent{"
                + "name=" + name
                + ",position=" + position
                + ",error=" + error
                + ",bitrate=" + bitrate
                + ",width=" + width
                + ",height=" + height
                + ",language=" + language
                + ",speed=" + speed
                + "}";
    }
}
