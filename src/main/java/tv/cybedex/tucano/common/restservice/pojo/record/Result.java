/*
 * Maps a record-list response by its "count" and "records" keys on top of the base result. Both
 * fields are final and have only getters, so an instance keeps the values it was built with.
 */
package tv.cybedex.tucano.common.restservice.pojo.record;

import java.util.List;

import tv.cybedex.tucano.core.restservice.BaseResult;

import com.google.gson.annotations.SerializedName;

public final class Result extends BaseResult {
    @SerializedName("count")
    private final Integer count;

    @SerializedName("records")
    private final List<Record> records;

    public Result(Integer count, List<Record> records) {
        this.count = count;
        this.records = records;
    }

    public final Integer getCount() {
        return this.count;
    }

    public final List<Record> getRecords() {
        return this.records;
    }
}
