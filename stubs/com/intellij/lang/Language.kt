// Stand-in for the IDE platform's languages and language extension points, which can't be had here.
package com.intellij.lang

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * IntelliJ rejects a second Language with a taken id; this stub does not.
 */
open class Language(val id: String)

/** An extension registered for one language: [key] is the language's id. */
class LanguageExtensionPoint<T>(val key: String, val instance: T)

class ExtensionPoint<E>(val extensions: MutableList<E> = CopyOnWriteArrayList())

/** The extensions registered under [name], one per language; [point] is null while none is declared. */
open class LanguageExtension<T>(private val name: String) {
    @Suppress("UNCHECKED_CAST")
    val point: ExtensionPoint<LanguageExtensionPoint<T>>?
        get() = points[name] as ExtensionPoint<LanguageExtensionPoint<T>>?

    companion object {
        /** The declared extension points by name, as the host has them from the plug-ins it loads. */
        val points = ConcurrentHashMap<String, ExtensionPoint<*>>()

        /** Declares [name] where needed and registers [instance] for [language]. */
        @Suppress("UNCHECKED_CAST")
        fun <T> register(name: String, language: Language, instance: T) {
            val point = points.getOrPut(name) { ExtensionPoint<LanguageExtensionPoint<T>>() } as ExtensionPoint<LanguageExtensionPoint<T>>
            point.extensions += LanguageExtensionPoint(language.id, instance)
        }
    }
}
