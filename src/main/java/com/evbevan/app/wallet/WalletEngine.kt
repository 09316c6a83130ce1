package com.evbevan.app.wallet

/** The Bitcoin wallet: seed checks, addresses, balance, history and sends. */
object WalletEngine {
    /** Why a typed seed phrase was refused. */
    sealed class SeedProblem {
        data class BadCount(val n: Int) : SeedProblem()
        data class UnknownWord(val word: String, val suggestions: List<String>) : SeedProblem()
        object BadChecksum : SeedProblem()
    }

    /** Forgets the wallet loaded for another seed (an identity moved here brings its own); none is loaded yet. */
    fun reset() {}
}
