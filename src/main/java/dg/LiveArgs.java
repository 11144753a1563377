/*
 * Carries the live details screen's target as a Parcelable: the public constructors all lead to
 * the private one, widening int channel ids to long. writeToParcel and CREATOR must keep the same
 * field order (long, long, int, long, long, int), or every later field would be read misaligned.
 */
package dg;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the live details screen opens: a channel, or one programme of it (its EPG id, start and
 * end in UTC seconds). -1 stands for no programme.
 */
public class LiveArgs implements Parcelable {
    public static final Creator<LiveArgs> CREATOR = new Creator<LiveArgs>() {
        @Override
        public LiveArgs createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes; the last int gives true for any non-zero
            // value, and 1 is what is written.
            return new LiveArgs(in.readLong(), in.readLong(), in.readInt(), in.readLong(),
                    in.readLong(), in.readInt() != 0);
        }

        @Override
        public LiveArgs[] newArray(int size) {
            return new LiveArgs[size];
        }
    };

    private final long channelId;
    private final long epgId;
    private final int moralityLevel;
    private final long startUtc;
    private final long endUtc;
    private final boolean isFta;

    public LiveArgs(long channelId, int moralityLevel, boolean isFta) {
        // A channel alone: epgId -1 marks no programme, and start and end are 0.
        this(channelId, -1L, moralityLevel, 0L, 0L, isFta);
    }

    /**
     * The int id is widened first, so 42 becomes 42L and takes the channel-only path above.
     */
    public LiveArgs(int channelId, int moralityLevel, boolean isFta) {
        this((long) channelId, moralityLevel, isFta);
    }

    public LiveArgs(int channelId, long epgId, int moralityLevel, long startUtc, long endUtc,
                    boolean isFta) {
        // The cast selects the private long constructor; without it the call would resolve to this
        // same constructor.
        this((long) channelId, epgId, moralityLevel, startUtc, endUtc, isFta);
    }

    private LiveArgs(long channelId, long epgId, int moralityLevel, long startUtc, long endUtc,
                     boolean isFta) {
        this.channelId = channelId;
        this.epgId = epgId;
        this.moralityLevel = moralityLevel;
        this.startUtc = startUtc;
        this.endUtc = endUtc;
        this.isFta = isFta;
    }

    public long getChannelId() {
        return channelId;
    }

    public long getEpgId() {
        return epgId;
    }

    public int getMoralityLevel() {
        return moralityLevel;
    }

    public long getStartUtc() {
        return startUtc;
    }

    public long getEndUtc() {
        return endUtc;
    }

    public boolean isFta() {
        return isFta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(channelId);
        dest.writeLong(epgId);
        dest.writeInt(moralityLevel);
        dest.writeLong(startUtc);
        dest.writeLong(endUtc);
        // The boolean travels as an int, 1 or 0, which createFromParcel turns back with != 0.
        dest.writeInt(isFta ? 1 : 0);
    }
}
