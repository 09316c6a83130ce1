package com.evbevan.app.ui

import com.evbevan.app.model.PromoWithdrawalItem

// Latest withdrawals first, highest ts on top
internal class PromoWithdrawalsByTsDescending : Comparator<PromoWithdrawalItem> {
    /**
     * Arguments are swapped (b before a) to reverse natural order; equal ts compare as 0.
     */
    override fun compare(a: PromoWithdrawalItem, b: PromoWithdrawalItem) = b.ts.compareTo(a.ts)
}
