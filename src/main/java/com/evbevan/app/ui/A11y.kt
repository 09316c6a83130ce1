package com.evbevan.app.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription

/**
 * Small hints so that a screen reader tells the world in the
 * right words.
 */

/** Gives the element a description for the screen reader. */
fun Modifier.describe(text: String): Modifier = this.semantics {
    contentDescription = text
}

/** One spoken element instead of a collection of silent pieces: merges
 *  the descendants and reads them with `phrase`. */
fun Modifier.speakAsOne(phrase: String): Modifier = this.semantics(mergeDescendants = true) {
    // mergeDescendants folds the children's semantics into one node, and this phrase overrides
    // their individual descriptions.
    contentDescription = phrase
}

/** Marks the element as a heading for the reader. */
fun Modifier.asHeading(): Modifier = this.semantics { heading() }

/** A quiet cloud: what lives only for the eye must say nothing. */
fun Modifier.silent(): Modifier = this.clearAndSetSemantics {}

/** Describes the element's current state. */
fun Modifier.describeState(text: String): Modifier = this.semantics {
    stateDescription = text
}

/** Announces what changes without warning, so the user need not check the
 *  screen to find out. `urgent` cuts the reading short; the "polite" one
 *  waits for the next pause. */
fun Modifier.announceChanges(urgent: Boolean = false): Modifier = this.semantics {
    // Polite waits until the current speech finishes before reading the change; Assertive
    // interrupts it. Reserve urgent for changes the user must hear at once.
    liveRegion = if (urgent) LiveRegionMode.Assertive else LiveRegionMode.Polite
}

/**
 * The button role, a name (which takes precedence over the painted text) and, when there
 * is a gesture to name, the whole action in a single phrase.
 */
fun Modifier.button(name: String, actionLabel: String? = null): Modifier = this.semantics {
    role = Role.Button
    // This description replaces the visible text, so the spoken name can differ from what is
    // painted.
    contentDescription = name
    // With a null action the label only renames the existing click for the screen reader, such as
    // "double tap to accept", and the real handler stays in place. A null actionLabel leaves the
    // default wording.
    if (actionLabel != null) onClick(label = actionLabel, action = null)
}

/** Splits a code into groups of `group` characters, so that the eye (and the
 *  screen reader) does not try to pronounce many symbols as a single word. */
fun spellOut(text: String, group: Int = 4): String =
    text.trim().chunked(group).joinToString(", ") { it.toCharArray().joinToString(" ") }
