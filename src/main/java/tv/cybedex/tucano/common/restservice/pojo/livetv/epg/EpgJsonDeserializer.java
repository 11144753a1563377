/*
 * Turns a JSON object whose keys name channels into an Epg that holds one EpgChannel per key, each
 * carrying the EpgItem array found under that key, in the order the entry set yields them.
 */
package tv.cybedex.tucano.common.restservice.pojo.livetv.epg;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import io.realm.RealmList;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/**
 * Custom Json Deserializer for {@link Epg}
 */

class EpgJsonDeserializer implements JsonDeserializer<Epg> {
    @Override
    public Epg deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Set<Map.Entry<String, JsonElement>> entrySet = json.getAsJsonObject().entrySet();
        // A plain Gson, not the passed context, parses the items, so adapters registered on the
        // caller's Gson are not applied. Annotations on the classes themselves, such as
        // JsonContainer's @JsonAdapter, still take effect.
        Gson gson = new Gson();

        Epg epg = new Epg();
        epg.setEpgChannels(new RealmList<>());

        for (Map.Entry<String, JsonElement> entry : entrySet){
            EpgChannel epgChannel = new EpgChannel();
            // The channel id is the second underscore-separated part of the key, so "ch_42" gives
            // 42. A key without an underscore, or with a non-numeric second part, throws.
            epgChannel.setChannelId(Integer.parseInt(entry.getKey().split("_")[1]));

            RealmList<EpgItem> epgItems = new RealmList<>();
            EpgItem[] epgItemsArray = gson.fromJson(entry.getValue(), EpgItem[].class);

            if(epgItemsArray.length > 0) {
                epgItems.addAll(Arrays.asList(epgItemsArray));
            }

            epgChannel.setEpgItems(epgItems);

            epg.getEpgChannels().add(epgChannel);
        }

        return epg;
    }
}
