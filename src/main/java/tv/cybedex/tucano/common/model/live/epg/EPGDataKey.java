/*
 * Realm-persisted key for one block of EPG data, identified by a midnight timestamp and an hour
 * offset, together with the EpgChannel list loaded for that block. The two-argument constructor
 * also builds combinedId as "midnight_offset", which isAllDay parses. Equality and hashing use
 * only midnight and offset. getEpgRequest turns the key into an EpgRequest for a given user.
 */
package tv.cybedex.tucano.common.model.live.epg;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.tv_cybedex_tucano_common_model_live_epg_EPGDataKeyRealmProxyInterface;

import java.util.List;

import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgChannel;
import tv.cybedex.tucano.common.restservice.pojo.livetv.epg.EpgRequest;

public class EPGDataKey extends RealmObject implements tv_cybedex_tucano_common_model_live_epg_EPGDataKeyRealmProxyInterface {

    /**
     * Set only by the two-argument constructor; changing midnight or offsetHours later through the
     * realmSet$ accessors does not rebuild it.
     */
    private String combinedId; //midnight_offset
    private long midnight;
    private int offsetHours;
    private RealmList<EpgChannel> epgChannels;


    public EPGDataKey() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public EPGDataKey(long midnight, int offsetHours) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$midnight(midnight);
        realmSet$offsetHours(offsetHours);
        // For example, midnight 1000 and offset 6 give "1000_6".
        realmSet$combinedId(String.valueOf(midnight)+ "_" + String.valueOf(offsetHours));
    }

    /**
     * Compares only midnight and offsetHours, ignoring combinedId and the channel list, which
     * keeps it consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EPGDataKey)) return false;

        EPGDataKey that = (EPGDataKey) o;

        if (realmGet$midnight() != that.realmGet$midnight()) return false;
        return realmGet$offsetHours() == that.realmGet$offsetHours();

    }

    public String getCombinedId() {
        return realmGet$combinedId();
    }

    public List<EpgChannel> getEpgChannels() {
        return realmGet$epgChannels();
    }

    /**
     * Divides midnight by 1000 and narrows the result to int (e.g. 5000 becomes 5), passes 0L as
     * the third argument, and passes the offset unchanged.
     */
    public EpgRequest getEpgRequest(String userID) {
        return new EpgRequest(userID,
                (int) (realmGet$midnight() / 1000), 0L, realmGet$offsetHours());
    }

    public long getMidnight() {
        return realmGet$midnight();
    }

    public int getOffset() {
        return realmGet$offsetHours();
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of midnight together, then mixes in the offset. For
        // example, midnight 1000 and offset 6 give 1000 * 31 + 6 = 31006.
        int result = (int) (realmGet$midnight() ^ (realmGet$midnight() >>> 32));
        result = 31 * result + realmGet$offsetHours();
        return result;
    }

    public boolean isAllDay() {
        // Reads the text after "_" in combinedId, so "1000_24" is all-day and "1000_6" is not.
        // This needs combinedId to have been set by the two-argument constructor.
        return realmGet$combinedId().split("_")[1].equals("24");
    }

    @Override
    public String realmGet$combinedId() {
        return this.combinedId;
    }

    @Override
    public RealmList realmGet$epgChannels() {
        return this.epgChannels;
    }

    @Override
    public long realmGet$midnight() {
        return this.midnight;
    }

    @Override
    public int realmGet$offsetHours() {
        return this.offsetHours;
    }

    @Override
    public void realmSet$combinedId(String combinedId) {
        this.combinedId = combinedId;
    }

    @Override
    public void realmSet$epgChannels(RealmList epgChannels) {
        this.epgChannels = epgChannels;
    }

    @Override
    public void realmSet$midnight(long midnight) {
        this.midnight = midnight;
    }

    @Override
    public void realmSet$offsetHours(int offsetHours) {
        this.offsetHours = offsetHours;
    }

    /**
     * Copies the given elements into a new RealmList, replacing any earlier list instead of
     * appending to it. A null argument throws from addAll.
     */
    public void setEpgChannels(List<EpgChannel> epgChannels) {
        realmSet$epgChannels(new RealmList());
        realmGet$epgChannels().addAll(epgChannels);
    }
}
