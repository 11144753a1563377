/*
 * Pairs a resource URL with a parameters string as one immutable value.
 */
package tv.zenmetor.smartlib.ad

data class NonLinearResource(
        val url : String,
        val parameters : String
)
