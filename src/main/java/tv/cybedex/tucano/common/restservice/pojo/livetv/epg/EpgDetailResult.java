/*
 * Holds the reply to a programme detail request: Gson fills program from the program key.
 * EPGDetailResultProgram has no getters, so code in this package reads its package-private fields
 * directly.
 */
package tv.cybedex.tucano.common.restservice.pojo.livetv.epg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tv.cybedex.tucano.core.restservice.BaseResult;

public class EpgDetailResult extends BaseResult {
    @SerializedName("program")
    EPGDetailResultProgram program;

    /**
     * One programme; idChannel lists the channels that show it.
     */
    public static class EPGDetailResultProgram {
        @SerializedName("idEvent")
        long idEvent;
        /**
         * A list because one programme may air on several channels; it is null when the key is
         * absent.
         */
        @SerializedName("idChannel")
        List<Integer> idChannel;
        @SerializedName("title")
        String title;
        @SerializedName("synopsis")
        String synopsis;
        @SerializedName("genre")
        String genre;
        @SerializedName("startUtc")
        long startUtc;
        @SerializedName("endUtc")
        long endUtc;
        @SerializedName("duration")
        long duration;
        @SerializedName("rating")
        int rating;
    }
}
