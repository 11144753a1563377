package tv.cybedex.tucano.common.restservice.pojo.record

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * A recording of a programme. Its context, programme and metadata arrive as JSON held in
 * strings, read by the deserializers beside this file.
 */
data class Record(
    @SerializedName("idRecord") val idRecord: Long,
    @SerializedName("status") val status: RecordStatus?,
    @JsonAdapter(ContextDataDeserializer::class)
    @SerializedName("contextData") val contextData: ContextData?,
    @JsonAdapter(EpgContextDeserializer::class)
    @SerializedName("epgContext") val epgContext: EpgContext?
)

/** Where and when the recording is made. */
data class ContextData(
    @SerializedName("idUser") val idUser: String?,
    @SerializedName("idProfile") val idProfile: String?,
    @SerializedName("idEpg") val idEpg: Long,
    @SerializedName("idChannel") val idChannel: Int,
    @SerializedName("lcn") val lcn: Int,
    @SerializedName("startUtc") val startUtc: Long,
    @SerializedName("endUtc") val endUtc: Long,
    @SerializedName("title") val title: String?,
    @SerializedName("rating") val rating: Int,
    @SerializedName("isSeries") val isSeries: Boolean?,
    @SerializedName("duration") val duration: Long,
    @SerializedName("idAsset") val idAsset: String?,
    @SerializedName("isCatchup") val isCatchup: Boolean,
    @JsonAdapter(DirectMetaDataDeserializer::class)
    @SerializedName("directMetadata") val directMetadata: DirectMetaData?,
    @SerializedName("isRecordable") val isRecordable: Boolean
)

/** The programme that is recorded. */
data class EpgContext(
    @SerializedName("idChannel") val idChannel: List<Int>?,
    @SerializedName("idEvent") val idEvent: Int,
    @SerializedName("idEpg") val idEpg: String?,
    @SerializedName("startUtc") val startUtc: Long,
    @SerializedName("endUtc") val endUtc: Long,
    @SerializedName("duration") val duration: Long,
    @SerializedName("title") val title: String?,
    @SerializedName("synopsis") val synopsis: String?,
    @SerializedName("genre") val genre: String?,
    @SerializedName("rating") val rating: Int,
    @JsonAdapter(DirectMetaDataDeserializer::class)
    @SerializedName("directMetadata") val directMetadata: DirectMetaData?,
    @SerializedName("recordDuration") val recordDuration: Long
)

/** The programme's descriptive metadata. */
data class DirectMetaData(
    @SerializedName("AD_GENRE") val genre: String?,
    @SerializedName("AD_ISSERIES") val isSeries: Boolean?,
    @SerializedName("TS_DATE") val date: Long,
    @SerializedName("AD_CSACODE") val csaCode: String?,
    @SerializedName("AD_ISNEW") val isNew: Boolean?,
    @SerializedName("AD_ISLIVE") val isLive: Boolean?,
    @SerializedName("AD_CSASNAME") val csaName: String?,
    @SerializedName("AD_ISHD") val isHd: Boolean?,
    @SerializedName("AD_ISSUBT") val hasSubtitles: Boolean?,
    @SerializedName("AD_ISAUDESC") val hasAudioDescription: Boolean?,
    @SerializedName("AD_RATIO") val ratio: String?,
    @SerializedName("AD_ISREPLAY") val isReplay: Boolean?,
    @SerializedName("AD_ISSTARTOVER") val isStartOver: Boolean?,
    @SerializedName("AD_DURATION") val durationMinutes: Int,
    @SerializedName("AD_ISADULT") val isAdult: Boolean?,
    @SerializedName("AD_IMAGEID") val imageId: String?,
    @SerializedName("AD_ISFTA") val isFta: Boolean?,
    @SerializedName("AD_LIACTORS") val actors: List<String>?,
    @SerializedName("AD_IS3D") val is3d: Boolean?,
    @SerializedName("AD_ISDOLBY") val isDolby: Boolean?,
    @SerializedName("AD_ISMULTILANG") val isMultiLanguage: Boolean?,
    @SerializedName("AD_ISRECORDABLE") val isRecordable: Boolean?,
    @SerializedName("AD_ISRESTART") val isRestart: Boolean?,
    @SerializedName("AD_IDPROGRAM") val idProgram: Int
)
