/*
 * Wraps a single DirectMetadataEpg so Realm can store it as the directMetadata of an EpgItem.
 * Because of the class-level @JsonAdapter, Gson builds it through DirectMetaDataDeserializer. Its
 * accessors go through the realmGet$/realmSet$ pair so a Realm proxy can redirect them. An
 * instance made with the no-argument constructor holds null, which EpgItem's lookups treat as
 * missing metadata.
 */
package tv.cybedex.tucano.common.restservice.pojo.livetv.epg;

import com.google.gson.annotations.JsonAdapter;

import io.realm.RealmObject;
import io.realm.tv_cybedex_tucano_common_restservice_pojo_livetv_epg_JsonContainerRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@JsonAdapter(DirectMetaDataDeserializer.class)
public class JsonContainer extends RealmObject implements tv_cybedex_tucano_common_restservice_pojo_livetv_epg_JsonContainerRealmProxyInterface {

    private DirectMetadataEpg directMetadataEpg;

    public JsonContainer() {
        // Lets a Realm proxy set up its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Injects the proxy context first, as the default constructor does, then stores the value
     * through the setter pair so a proxy sees the write.
     */
    public JsonContainer(DirectMetadataEpg directMetadataEpg) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$directMetadataEpg(directMetadataEpg);
    }

    public DirectMetadataEpg getDirectMetadataEpg() {
        return realmGet$directMetadataEpg();
    }

    @Override
    public DirectMetadataEpg realmGet$directMetadataEpg() {
        return directMetadataEpg;
    }

    public void setDirectMetadataEpg(DirectMetadataEpg directMetadataEpg) {
        realmSet$directMetadataEpg(directMetadataEpg);
    }

    @Override
    public void realmSet$directMetadataEpg(DirectMetadataEpg directMetadataEpg) {
        this.directMetadataEpg = directMetadataEpg;
    }
}
