/*
 * Shared JSON decoding: the lenient config skips unknown keys and coerces invalid values, and the
 * reified extension decodes a string into T.
 */
package tv.molotov.android.player.utils

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

val jsonSerializer = Json { ignoreUnknownKeys = true; coerceInputValues = true }

@OptIn(InternalSerializationApi::class)
inline fun <reified T : Any> String.deserialize(): T = jsonSerializer.decodeFromString(T::class.serializer(), this)
