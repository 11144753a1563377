/*
 * Gson-mapped tag values read by ContentItem; designMode starts as an empty list, kept when the
 * key is absent.
 */
package tv.cybedex.tucano.common.restservice.pojo.homecontent;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Tags {


    @SerializedName( "imageId" )
    String imageId = null;

    @SerializedName( "designMode" )
    List<String> designMode = new ArrayList<>();

    @SerializedName( "imageType" )
    String imageType;


}
