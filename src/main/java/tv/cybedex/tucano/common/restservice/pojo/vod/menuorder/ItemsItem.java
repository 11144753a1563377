package tv.cybedex.tucano.common.restservice.pojo.vod.menuorder;

import com.google.gson.annotations.SerializedName;

/**
 * A menu entry: the id of its top category and its type (1 catch-up, 2 VOD).
 */
public class ItemsItem {
    @SerializedName("id")
    private int id;

    @SerializedName("idType")
    private int idType;

    public int getId() {
        return id;
    }

    public int getIdType() {
        return idType;
    }
}
