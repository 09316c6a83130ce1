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
fun Modifier.describir(texto: String): Modifier = this.semantics {
    contentDescription = texto
}

/** Un solo elemento hablado en lugar de una colección de piezas mudas: funde
 *  los descendientes y los lee con `frase`. */
fun Modifier.comoUnSolo(frase: String): Modifier = this.semantics(mergeDescendants = true) {
    // mergeDescendants folds the children's semantics into one node, and this phrase overrides
    // their individual descriptions.
    contentDescription = frase
}

/** Marca el elemento como encabezado para el lector. */
fun Modifier.encabezado(): Modifier = this.semantics { heading() }

/** Una nube callada: lo que vive solo de cara al ojo no ha de decir nada. */
fun Modifier.mudo(): Modifier = this.clearAndSetSemantics {}

/** Describe el estado actual del elemento. */
fun Modifier.estado(texto: String): Modifier = this.semantics {
    stateDescription = texto
}

/** Avisa de lo que cambia sin previo aviso, para que no tenga que revisar la
 *  pantalla para saberlo. `urgente` corta la lectura en seco; el "educado"
 *  espera al parpadeo siguiente. */
fun Modifier.aviso(urgente: Boolean = false): Modifier = this.semantics {
    // Polite waits until the current speech finishes before reading the change; Assertive
    // interrupts it. Reserve urgente for changes the user must hear at once.
    liveRegion = if (urgente) LiveRegionMode.Assertive else LiveRegionMode.Polite
}

/**
 * El rol de botón, un nombre —que mande sobre el texto que pinta— y, cuando hay
 * gesto que nombrar, la acción entera en una sola frase.
 */
fun Modifier.boton(nombre: String, accion: String? = null): Modifier = this.semantics {
    role = Role.Button
    // This description replaces the visible text, so the spoken name can differ from what is
    // painted.
    contentDescription = nombre
    // With a null action the label only renames the existing click for the screen reader, such as
    // "double tap to accept", and the real handler stays in place. A null accion leaves the
    // default wording.
    if (accion != null) onClick(label = accion, action = null)
}

/** Parte un código en agrupaciones de `grupo` caracteres, para que el ojo (y el
 *  lector de pantalla) no intente pronunciar muchos símbolos como una sola palabra. */
fun deletrea(texto: String, grupo: Int = 4): String =
    texto.trim().chunked(grupo).joinToString(", ") { it.toCharArray().joinToString(" ") }
