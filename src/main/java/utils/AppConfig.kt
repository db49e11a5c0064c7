package utils

/** Values from the fetched config that the screens use. */
class AppConfig private constructor() {
    var logo: String? = null

    companion object {
        private val instance = AppConfig()

        fun getInstance() = instance
    }
}
