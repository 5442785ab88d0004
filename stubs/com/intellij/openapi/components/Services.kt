// Stand-in for the IDE platform's service container, which can't be had here.
package com.intellij.openapi.components

import java.util.concurrent.ConcurrentHashMap

/** One instance per service class, made on first use with its no-argument constructor. */
object Services {
    val instances = ConcurrentHashMap<Class<*>, Any>()
}

/**
 * Any class with a no-argument constructor becomes a service in this stub, unlike the platform,
 * where an unregistered service class throws.
 */
inline fun <reified T : Any> service(): T =
    Services.instances.computeIfAbsent(T::class.java) { it.getDeclaredConstructor().newInstance() } as T
