package common

/** A fragment that gets the back key first; true when it handled it. */
interface BackPressHandler {
    fun handleBackPress(): Boolean
}
