package extensions

class BooleanUtils {
    companion object {
        /** "true" in any letter case, or "1"; anything else, null included, is false. */
        fun isTrue(value: String?): Boolean = value.equals("true", ignoreCase = true) || value == "1"
    }
}
