package com.renvaria.leap.net

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * Reads a JSON null as "" for String values; other types keep Gson's own adapters.
 */
class NullStringToEmptyAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (type.rawType != String::class.java) return null
        @Suppress("UNCHECKED_CAST")
        return NullToEmptyStringAdapter() as TypeAdapter<T>
    }

    private class NullToEmptyStringAdapter : TypeAdapter<String>() {
        override fun read(reader: JsonReader): String = when (reader.peek()) {
            JsonToken.NULL -> {
                reader.nextNull()
                ""
            }
            // Same as Gson's own String adapter: a boolean is read as its text.
            JsonToken.BOOLEAN -> reader.nextBoolean().toString()
            else -> reader.nextString()
        }

        override fun write(writer: JsonWriter, value: String?) {
            if (value == null) writer.nullValue() else writer.value(value)
        }
    }
}
