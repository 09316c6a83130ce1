/*
 * Lays out a vertical column of two full-width buttons that both close the choice dialog. The
 * first opens the add-contact flow. The outlined second opens group creation only when contacts
 * exist, and otherwise posts an error. The three MutableState flags are shared with the caller,
 * which decides what to show from them. Click handlers are kept in the composer's remembered slots
 * so recomposition reuses them. The source markers, the node start and endNode must stay paired
 * and nested in this order, or the composer's group structure breaks.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.Dp

import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.Contact

internal class NetworkScreenActions(
    private val contacts: State<List<Contact>>,
    private val showChoice: MutableState<Boolean>,
    private val showAdd: MutableState<Boolean>,
    private val showCreateGroup: MutableState<Boolean>
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // The column is rebuilt unless the composer is skipping and the change flags show nothing
        // new; otherwise the whole group is skipped and the existing buttons remain.
        if (((changed and 3) != 2) || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(1906197812, changed, -1, "com.evbevan.app.ui.NetworkScreen.<anonymous> (NetworkScreen.kt:288)")
            }
            sourceInformationMarkerStart(composer, -483455358, "CC(Column)P(2,3,1)86@4330L61,87@4396L133:Column.kt#2w3rfo")
            // Top arrangement with start alignment stacks the children from the top, aligned to
            // the leading edge.
            val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
            sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
            val compositeKeyHash = getCurrentCompositeKeyHash(composer, 0)
            val compositionLocalMap = composer.currentCompositionLocalMap
            val materializedModifier = composer.materializeModifier(Modifier)
            val constructor = ComposeUiNode.Constructor
            sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            // On first insertion a fresh layout node is created from the constructor; on
            // recomposition the existing node is reused and only updated by the setters below.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(compositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is kept in a remembered slot, so it is pushed to the node only on
            // insertion or when it differs from the value stored last time.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                composer.updateRememberedValue(compositeKeyHash)
                composer.apply(compositeKeyHash, setCompositeKeyHash)
            }
            updater.set(materializedModifier, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, -384784025, "C88@4444L9:Column.kt#2w3rfo")
            composer.startReplaceGroup(-2029816489)
            // This handler is created only while the slot is empty and is then read back on every
            // recomposition; it is never rebuilt, even if the captured state objects are replaced.
            var onAddContact = composer.rememberedValue()
            if (onAddContact == Composer.Empty) {
                onAddContact = {
                    showChoice.value = false
                    showAdd.value = true
                }
                composer.updateRememberedValue(onAddContact)
            }
            composer.endReplaceGroup()
            Button(onAddContact as () -> Unit, Modifier.fillMaxWidth(), false, null, null, null, null, null, null, `ComposableSingletons$NetworkScreenKt`.INSTANCE.`getLambda_10$app_dicraRelease`(), composer, 805306422, 508)
            Spacer(Modifier.height(Dp(10f)), composer, 6)
            composer.startReplaceGroup(-2029807716)
            // Unlike the add handler, this one is rebuilt whenever the contacts state object
            // differs from the one seen on the previous composition, so the click reads the
            // current holder's list.
            val contactsChanged = composer.changed(contacts)
            var onCreateGroup = composer.rememberedValue()
            if (contactsChanged || (onCreateGroup == Composer.Empty)) {
                onCreateGroup = {
                    showChoice.value = false
                    // A group needs at least one contact to add
                    if (contacts.value.isEmpty()) {
                        // The error goes out through the shared lastError state. The choice flag
                        // was already cleared above, so the dialog closes in both branches.
                        EvbevanCore.lastError.value = Loc.noContactsForGroup
                    } else {
                        showCreateGroup.value = true
                    }
                }
                composer.updateRememberedValue(onCreateGroup)
            }
            composer.endReplaceGroup()
            OutlinedButton(onCreateGroup as () -> Unit, Modifier.fillMaxWidth(), false, null, null, null, null, null, null, `ComposableSingletons$NetworkScreenKt`.INSTANCE.`getLambda_11$app_dicraRelease`(), composer, 805306416, 508)
            sourceInformationMarkerEnd(composer)
            composer.endNode()
            // These three marker ends close the node, layout and column markers in reverse of
            // their start order, matching the inner marker already closed before endNode.
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
