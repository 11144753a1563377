package tv.cybedex.tucano.common.restservice.pojo.livetv.epg;

import com.google.gson.annotations.JsonAdapter;

import io.realm.RealmList;

/**
 * The programme guide: one EpgChannel per "channel_{id}" key of the reply.
 */
@JsonAdapter(EpgJsonDeserializer.class)
public class Epg {
    private RealmList<EpgChannel> epgChannels;

    public RealmList<EpgChannel> getEpgChannels() {
        return epgChannels;
    }

    public void setEpgChannels(RealmList<EpgChannel> epgChannels) {
        this.epgChannels = epgChannels;
    }
}
