/*
 * Gson-mapped home content entry pairing a Content body with a type, an item id and optional tags.
 * getIdType turns the loosely typed type into an int, and the image getters branch on it: type 12
 * reads the EPG metadata, every other type reads the tags.
 */
package tv.cybedex.tucano.common.restservice.pojo.homecontent;

import utils.ListUtils;

import com.google.gson.annotations.SerializedName;

public class ContentItem {

    @SerializedName("idType")
    private Object idType;

    @SerializedName("content")
    private Content content;

    @SerializedName("idItem")
    private long idItem;

    @SerializedName("tags")
    private Tags tags;

    public String getDesignMode() {
        // First designMode entry, or an empty string when there are no tags or ListUtils finds the
        // list empty.
        return this.tags != null && !ListUtils.isEmpty( this.tags.designMode ) ? this.tags.designMode.get( 0 ) : "";
    }

    public String getImageType() {
        return ( getIdType() == 12 ) ? "500" : ( this.tags != null ) ? this.tags.imageType : null;
    }

    public String getImageId() {
        String id = null;
        // Type 12 without AD_IMAGEID falls back to the tags; for type 12, content must be
        // non-null.
        if( getIdType() == 12 && content.getEpgDirectMetadata().get( "AD_IMAGEID" ) != null )
            id = content.getEpgDirectMetadata().get( "AD_IMAGEID" ).getAsString();
        else if( this.tags != null )
            id = this.tags.imageId;
        return id;
    }

    public int getIdType() {
        int idType;
        try {
            Object idTypeObject = this.idType;
            // Names map to 10, 11 and 12, other strings to -1; a Number, which Gson stores for a
            // JSON number, is truncated by intValue, e.g. 12.0 gives 12. Null or any other type
            // throws inside the try and also yields -1.
            if( idTypeObject instanceof String ) {
                String idTypeString = (String) idTypeObject;
                if ("ExternalURL".equals(idTypeString))
                    idType = 10;
                else if ("InternalURL".equals(idTypeString))
                    idType = 11;
                else if ("EPGBroadcast".equals(idTypeString))
                    idType = 12;
                else
                    idType = -1;
            } else {
                idType = ((Number) idTypeObject).intValue();
            }
        } catch( Exception e ) {
            idType = -1;
        }

        return idType;
    }

    public void setIdType(int idType) {
        this.idType = idType;
    }

    public long getIdItem() {
        return idItem;
    }

    public void setIdItem(long idItem) {
        this.idItem = idItem;
    }



    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }


    @Override
    public String toString() {
        return
                "ContentItem{" +
                        "idType = '" + idType + '\'' +
                        ",idItem = '" + idItem + '\'' +
                        ",content = '" + content + '\'' +
                        "}";
    }
}
