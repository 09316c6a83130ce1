/*
 * Renders one Text whose wording depends on the contact's archived flag, for use as row content
 * such as a button label.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.evbevan.app.Loc
import com.evbevan.app.model.Contact

internal class ArchiveLabel(private val contact: Contact) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // The body runs unless the composer is skipping and the change flags report nothing new;
        // when it is skipped, the previously emitted Text stays in place.
        if (((changed and 17) != 16) || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(912020364, changed, -1, "com.evbevan.app.ui.NetworkScreen.<anonymous>.<anonymous>.<anonymous> (NetworkScreen.kt:319)")
            }
            // The label names the action opposite to the current state: archived contacts show the
            // unarchive wording, all others the archive wording.
            val label = if (contact.archived) {
                Loc.unarchive
            } else {
                Loc.archive
            }
            Text(label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
