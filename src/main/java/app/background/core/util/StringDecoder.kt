package app.background.core.util

/**
 * The code hides some of its strings behind this call. No decoding is done here: the argument is
 * returned unchanged.
 */
object StringDecoder {

    @JvmStatic
    fun decode(s: String): String = s
}
