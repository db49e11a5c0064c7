package com.valnonix.utils

object CryptoUtils {

    /** Loads the native library and binds the natives of the class with the given index. */
    object Loader {
        fun classes2Init0(index: Int) {
            System.loadLibrary("cryptoutils")
            register(index)
        }

        private external fun register(index: Int): Int
    }
}
