// Stand-in for the chat model library (its attributes), which can't be had here.
package ai.grazie.utils.attributes

/** Immutable named values; [put] gives a copy with one more. */
class Attributes(val values: Map<String, Value> = emptyMap()) {
    class Key(val name: String)

    sealed interface Value {
        data class Double(val value: kotlin.Double) : Value
    }

    fun put(key: Key, value: Value): Attributes = Attributes(values + (key.name to value))
}
