package com.evbevan.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.evbevan.app.Loc
import com.evbevan.app.model.Contact

/**
 * Label of the verification button: offers removal when the contact is already verified.
 */
class VerificationLabel(private val contact: Contact) {
    @Composable
    operator fun RowScope.invoke() {
        // Reads contact.verified when drawn, so the label shows removal for verified contacts and
        // marking otherwise.
        Text(if (contact.verified) Loc.removeVerification else Loc.markVerified)
    }
}
