/*
 * Builds an AssetContainer from an unmanaged RealmList and a DeviceContainer from a reply read by
 * Gson, then copies both into the default Realm in one transaction. getDevicesItemsCopy is
 * expected to throw IllegalArgumentException before that copy, and both containers are expected to
 * return their list entries after it.
 */
package tv.cybedex.tucano.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.cybedex.tucano.common.model.user.DeviceContainer;
import tv.cybedex.tucano.common.model.vod.listcontent.AssetContainer;
import tv.cybedex.tucano.common.restservice.pojo.user.casavailabledevice.AvailableDeviceResponse;

/** The models read their stored lists back through the default Realm. */
@RunWith(RobolectricTestRunner.class)
public class RealmStorageTest {

    @Test
    public void storedListsReadBackAndUnstoredOnesAreRefused() {
        AssetItem asset = new AssetItem();
        asset.setAssetId(5);
        RealmList<AssetItem> assets = new RealmList<>();
        assets.add(asset);
        AssetContainer container = new AssetContainer(9, assets);
        DeviceContainer devices = new DeviceContainer(new Gson().fromJson(
                "{\"status\":true,\"result\":{\"device\":[{\"uniqueDeviceId\":\"d1\",\"moralityLevel\":16}]}}",
                AvailableDeviceResponse.class));

        // Checked before the transaction, while devices is not yet stored.
        assertThrows(IllegalArgumentException.class, devices::getDevicesItemsCopy);

        // copyToRealm is allowed only inside a write transaction, which executeTransaction opens
        // and commits around the lambda.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            realm.copyToRealm(container);
            realm.copyToRealm(devices);
        });

        assertEquals(5, container.getAssetItemList().get(0).getId());
        assertEquals("d1", devices.getDevicesItemsCopy().get(0).getUniqueDeviceId());
    }
}
