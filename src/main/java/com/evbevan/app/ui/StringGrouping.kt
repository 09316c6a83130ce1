package com.evbevan.app.ui

/** Groups strings by their own value. */
internal class StringGrouping(private val source: Iterable<String>) : Grouping<String, String> {
    override fun sourceIterator(): Iterator<String> = source.iterator()
    /**
     * Each string is its own key, so ["a","b","a"].eachCount() gives {a=2, b=1}.
     */
    override fun keyOf(element: String): String = element
}
