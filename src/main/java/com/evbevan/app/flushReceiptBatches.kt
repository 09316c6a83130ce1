package com.evbevan.app

/** Flushes the buffered receipt batch right away, then once more after a
 *  500 ms pause to pick up receipts queued in between. */
suspend fun flushReceiptBatches() {
    EvbevanCore.flushRecvBatch()
    // Receipts queued during this pause go out in the second flush.
    kotlinx.coroutines.delay(500)
    EvbevanCore.flushRecvBatch()
}
