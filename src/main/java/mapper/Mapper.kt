package mapper

fun interface Mapper<I, O> {
    fun map(i: I): O

    /**
     * Keeps order; an empty list gives an empty list.
     */
    fun mapList(l: List<I>): List<O> = l.map { map(it) }
}
