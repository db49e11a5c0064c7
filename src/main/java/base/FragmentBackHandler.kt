package base

/** A fragment that decides whether D-pad left may open the side menu over it. */
interface FragmentBackHandler {
    fun canOpenMenu(): Boolean
}
