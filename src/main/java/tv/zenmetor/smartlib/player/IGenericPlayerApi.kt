package tv.zenmetor.smartlib.player

/**
 * What SmartLib reads from a generic player; null values give GenericPlayerAdapter's fallbacks.
 */
interface IGenericPlayerApi {
    val playerName: String?
    val version: String?
    val currentBitrate: Int?
    val currentPosition: Double?
    val totalDuration: Double?

    /**
     * Given to the script as an object, for example mapOf("adTracking" to true).
     */
    val capabilities: Map<String, Any?>?
}
