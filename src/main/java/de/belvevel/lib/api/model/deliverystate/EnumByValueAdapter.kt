/*
 * Gson adapter that writes an enum constant as the string its getValue returns. It reads such a
 * string back to the matching constant through a map that is built on the first deserialize call
 * and reused afterwards, so one instance must serve only one enum type.
 */
package de.belvevel.lib.api.model.deliverystate

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class EnumByValueAdapter<T> : JsonDeserializer<T>, JsonSerializer<T> where T : Enum<T>, T : HasValue{
    private var values: Map<String, T>? = null

    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): T? {
        // Lazily build the lookup from each constant's value to the constant
        if (values == null) {
            values = (type as Class<T>).enumConstants.associateBy { it.getValue() }
        }
        // A string that no constant has yields null. If two constants share a value, associateBy
        // keeps the later one.
        return values!![json.asString]
    }

    override fun serialize(src: T, type: Type, context: JsonSerializationContext): JsonElement {
        return JsonPrimitive(src.getValue())
    }
}
