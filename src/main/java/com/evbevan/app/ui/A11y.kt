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
 * Sugerencias pequeñas para que un lector de pantalla cuente el mundo con las
 * palabras correctas.
 */

/** Da al elemento una descripción para el lector de pantalla. */
fun Modifier.describe(text: String): Modifier = this.semantics {
    contentDescription = text
}

/** Un solo elemento hablado en lugar de una colección de piezas mudas: funde
 *  los descendientes y los lee con `phrase`. */
fun Modifier.speakAsOne(phrase: String): Modifier = this.semantics(mergeDescendants = true) {
    // mergeDescendants folds the children's semantics into one node, and this phrase overrides
    // their individual descriptions.
    contentDescription = phrase
}

/** Marca el elemento como encabezado para el lector. */
fun Modifier.asHeading(): Modifier = this.semantics { heading() }

/** Una nube callada: lo que vive solo de cara al ojo no ha de decir nada. */
fun Modifier.silent(): Modifier = this.clearAndSetSemantics {}

/** Describe el estado actual del elemento. */
fun Modifier.describeState(text: String): Modifier = this.semantics {
    stateDescription = text
}

/** Avisa de lo que cambia sin previo aviso, para que no tenga que revisar la
 *  pantalla para saberlo. `urgent` corta la lectura en seco; el "educado"
 *  espera al parpadeo siguiente. */
fun Modifier.announceChanges(urgent: Boolean = false): Modifier = this.semantics {
    // Polite waits until the current speech finishes before reading the change; Assertive
    // interrupts it. Reserve urgent for changes the user must hear at once.
    liveRegion = if (urgent) LiveRegionMode.Assertive else LiveRegionMode.Polite
}

/**
 * El rol de botón, un nombre —que mande sobre el texto que pinta— y, cuando hay
 * gesto que nombrar, la acción entera en una sola frase.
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

/** Parte un código en agrupaciones de `group` caracteres, para que el ojo (y el
 *  lector de pantalla) no intente pronunciar muchos símbolos como una sola palabra. */
fun spellOut(text: String, group: Int = 4): String =
    text.trim().chunked(group).joinToString(", ") { it.toCharArray().joinToString(" ") }
