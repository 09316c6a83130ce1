package com.evbevan.app.wallet

/**
 * The BIP-39 English word list, in its standard order (the index of a word is its 11-bit value),
 * read from the copy that web3j's crypto jar ships.
 */
object Bip39English {
    val ORDERED: List<String> by lazy {
        // A missing resource fails on first access. Blank lines are dropped before the count
        // check, so a trailing newline still gives 2048 words.
        Bip39English::class.java.getResourceAsStream("/en-mnemonic-word-list.txt")!!
            .bufferedReader().readLines().map { it.trim() }.filter { it.isNotEmpty() }
            .also { check(it.size == 2048) { "BIP-39 list has ${it.size} words" } }
    }
}
