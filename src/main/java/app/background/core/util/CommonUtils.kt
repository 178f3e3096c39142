package app.background.core.util

object CommonUtils {

    /**
     * Spreads the hash's bits so that a table masked to its low bits still sees the high ones.
     */
    @JvmStatic
    fun smearedHash(o: Any?): Int =
        0x1b873593 * Integer.rotateLeft((o?.hashCode() ?: 0) * -0x3361d2af, 15)

    @JvmStatic
    fun areEqual(a: Any?, b: Any?): Boolean = a == b

    @JvmStatic
    fun addSuppressed(cause: Throwable, e: Throwable) {
        if (cause !== e) cause.addSuppressed(e)
    }

    /**
     * Fills each %s of the template with the next argument; arguments left over are appended in
     * square brackets.
     */
    @JvmStatic
    fun format(template: String, vararg args: Any?): String {
        val sb = StringBuilder(template.length + 16 * args.size)
        var start = 0
        var i = 0
        while (i < args.size) {
            val at = template.indexOf("%s", start)
            if (at == -1) break
            sb.append(template, start, at).append(args[i++])
            start = at + 2
        }
        sb.append(template, start, template.length)
        if (i < args.size) {
            sb.append(args.drop(i).joinToString(", ", " [", "]"))
        }
        return sb.toString()
    }
}
