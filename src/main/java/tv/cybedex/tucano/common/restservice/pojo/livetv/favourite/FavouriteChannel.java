/*
 * Maps one favourite channel, as a channel id and its position, to the "idChannel" and "order"
 * JSON keys, and stores it as a Realm object. Two entries count as equal when their channel id
 * matches, whatever their order, so collections treat the same channel at two positions as one
 * entry.
 */
package tv.cybedex.tucano.common.restservice.pojo.livetv.favourite;

import io.realm.RealmObject;

import com.google.gson.annotations.SerializedName;

public class FavouriteChannel extends RealmObject {
    @SerializedName("idChannel")
    private Long idChannel;
    @SerializedName("order")
    private Integer orderChannel;

    /**
     * Realm needs this public constructor with no arguments to build instances itself.
     */
    public FavouriteChannel() {
    }

    public FavouriteChannel(Long idChannel, Integer orderChannel) {
        this.idChannel = idChannel;
        this.orderChannel = orderChannel;
    }

    public Long getIdChannel() {
        return idChannel;
    }

    public Integer getOrderChannel() {
        return orderChannel;
    }

    public void setIdChannel(Long idChannel) {
        this.idChannel = idChannel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FavouriteChannel that = (FavouriteChannel) o;

        // Only idChannel is compared, and hashCode uses the same field, so the two methods agree.
        return idChannel.equals(that.idChannel);
    }

    @Override
    public int hashCode() {
        return idChannel.hashCode();
    }
}
