/*
 * Declares an internal class that is constructed from a ClassLoader.
 */
package app.loader

import android.annotation.SuppressLint

/**
 * The suppression applies to the whole class declaration.
 */
@SuppressLint("BanUncheckedReflection")
internal class LoaderHolder(
    loader: ClassLoader,
)
