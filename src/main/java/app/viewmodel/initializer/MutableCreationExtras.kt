/*
 * Copies the given extras' entries at construction. c adds or replaces one entry, and get reads it
 * back cast to the key's type.
 */
package app.viewmodel.initializer

class MutableCreationExtras(initialExtras: CreationExtras) : CreationExtras() {

    init {
        map.putAll(initialExtras.map)
    }

    override fun <T> get(key: Key<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return map[key] as T?
    }

    fun <T> c(key: Key<T>, value: T) {
        map[key] = value
    }
}
