/*
 * Holds the from and to positions, speed and back-to-live flag of a seek, delivered through
 * PlayerStreamListener.onSeeking.
 */
package co.belnetra.platform.common;

public class SeekingEvent {

    /**
     * from and to are long values. The class fixes no unit and does not require to to exceed from,
     * so backward seeks fit too.
     */
    final long from;
    final long to;
    final double speed;
    final boolean isBackToLive;

    public SeekingEvent(long from, long to, double speed, boolean isBackToLive) {
        this.from = from;
        this.to = to;
        this.speed = speed;
        this.isBackToLive = isBackToLive;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    public double getSpeed() {
        return speed;
    }

    public boolean getIsBackToLive() {
        return isBackToLive;
    }

    @Override
    public String toString() {
        return "SeekingEvent{"
                + "from=" + from
                + ",to=" + to
                + ",speed=" + speed
                + ",isBackToLive=" + isBackToLive
                + "}";
    }
}
