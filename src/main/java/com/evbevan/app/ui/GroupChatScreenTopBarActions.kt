/*
 * Composes the group chat top bar's action buttons in one of two layouts, chosen by the searching
 * flag. While searching, a single button leaves search mode and clears the query; otherwise nudge,
 * members and menu buttons are shown, plus a dropdown whose items come from
 * GroupChatScreenMenuContent. Click handlers are cached in the composition, and apart from the
 * nudge handler they have no keys, so each is built once. The dialog and confirmation flags, the
 * group, its lock state and its ttl are not read here; they are passed straight to the menu
 * content.
 */
package com.evbevan.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.Group
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Top bar actions of the group chat: closing the search, nudge, members and the overflow menu.
 */
internal class GroupChatScreenTopBarActions(
    private val groupId: String,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val searching: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val showMembers: MutableState<Boolean>,
    private val showMenu: MutableState<Boolean>,
    private val avatarPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val showMedia: MutableState<Boolean>,
    private val context: Context,
    private val confirmLock: MutableState<Boolean>,
    private val group: Group,
    private val showRename: MutableState<Boolean>,
    private val showAddMembers: MutableState<Boolean>,
    private val chatLocked: Boolean,
    private val groupTtl: Long,
    private val showDisappearing: MutableState<Boolean>,
    private val showAdvanced: MutableState<Boolean>,
    private val confirmClear: MutableState<Boolean>,
    private val confirmReport: MutableState<Boolean>,
    private val confirmDelete: MutableState<Boolean>,
    private val confirmLeave: MutableState<Boolean>
) : Function3<RowScope, Composer, Int, Unit> {
    /**
     * Runs with a RowScope receiver that this body does not use; the buttons appear in the order
     * they are emitted.
     */
    override fun invoke(topAppBarScope: RowScope, composer: Composer, changed: Int) {
        // Skips the body only when the masked changed flags equal 16 and the composer is skipping:
        // changed = 16 skips, changed = 17 or 0 composes the buttons again.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    138716167,
                    changed,
                    -1,
                    "com.evbevan.app.ui.GroupChatScreen.<anonymous>.<anonymous> (ChatScreen.kt:2478)"
                )
            }
            // The outer replace group is closed in both branches, after the close button while
            // searching or at the start of the else branch, so the nudge and menu groups that
            // follow sit outside it.
            composer.startReplaceGroup(1435142412)
            // Reading searching.value during composition makes this body recompose when search
            // mode toggles, which swaps the set of buttons shown.
            if (searching.value) {
                composer.startReplaceGroup(1435144155)
                var onCloseSearch: Any? = composer.rememberedValue()
                // Built once, as it only captures the searching and query holders, which stay the
                // same objects.
                if (onCloseSearch == Composer.Companion.Empty) {
                    onCloseSearch = {
                        searching.value = false
                        query.value = ""
                        Unit
                    }
                    composer.updateRememberedValue(onCloseSearch)
                }
                composer.endReplaceGroup()
                IconButton(
                    onCloseSearch as Function0<Unit>,
                    null,
                    false,
                    null,
                    null,
                    `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_103$app_dicraRelease`(),
                    composer,
                    196614,
                    30
                )
                // On the searching path the trace section is closed here, since the end at the
                // bottom of the else branch is not reached; each path closes it at most once.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
                composer.endReplaceGroup()
            } else {
                composer.endReplaceGroup()
                composer.startReplaceGroup(1435152453)
                // The three checks are joined with `or` so every one runs on each pass; groupId
                // and snackbar are compared by equality through changed, and scope by identity.
                val nudgeKeysChanged =
                    composer.changed(groupId) or composer.changedInstance(scope) or composer.changed(snackbar)
                var onNudge: Any? = composer.rememberedValue()
                if (nudgeKeysChanged || onNudge == Composer.Companion.Empty) {
                    onNudge = {
                        if (EvbevanCore.sendGroupNudge(groupId)) {
                            // groupNudgeSnackbar runs inside a coroutine launched on the captured
                            // scope, so the click handler returns without waiting for it.
                            scope.launch {
                                groupNudgeSnackbar(snackbar)
                            }
                        }
                        Unit
                    }
                    composer.updateRememberedValue(onNudge)
                }
                composer.endReplaceGroup()
                IconButton(
                    onNudge as Function0<Unit>,
                    null,
                    false,
                    null,
                    null,
                    `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_104$app_dicraRelease`(),
                    composer,
                    196608,
                    30
                )
                composer.startReplaceGroup(1435162064)
                var onShowMembers: Any? = composer.rememberedValue()
                // The members and menu buttons only set their flags to true; showMembers is not
                // read in this body, while showMenu controls the DropdownMenu below.
                if (onShowMembers == Composer.Companion.Empty) {
                    onShowMembers = {
                        showMembers.value = true
                        Unit
                    }
                    composer.updateRememberedValue(onShowMembers)
                }
                composer.endReplaceGroup()
                IconButton(
                    onShowMembers as Function0<Unit>,
                    null,
                    false,
                    null,
                    null,
                    `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_105$app_dicraRelease`(),
                    composer,
                    196614,
                    30
                )
                composer.startReplaceGroup(1435164621)
                var onShowMenu: Any? = composer.rememberedValue()
                if (onShowMenu == Composer.Companion.Empty) {
                    onShowMenu = {
                        showMenu.value = true
                        Unit
                    }
                    composer.updateRememberedValue(onShowMenu)
                }
                composer.endReplaceGroup()
                IconButton(
                    onShowMenu as Function0<Unit>,
                    null,
                    false,
                    null,
                    null,
                    `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_106$app_dicraRelease`(),
                    composer,
                    196614,
                    30
                )
                // Reading showMenu during composition ties the menu's expanded state to the flag:
                // the menu button setting it to true opens the menu on the next pass, and the
                // dismiss handler setting it to false closes it.
                val menuExpanded = showMenu.value
                composer.startReplaceGroup(1435169902)
                var onDismissMenu: Any? = composer.rememberedValue()
                if (onDismissMenu == Composer.Companion.Empty) {
                    onDismissMenu = {
                        showMenu.value = false
                        Unit
                    }
                    composer.updateRememberedValue(onDismissMenu)
                }
                composer.endReplaceGroup()
                // The menu content is a remembered composable lambda wrapping
                // GroupChatScreenMenuContent, which is given the captured holders, including
                // showMenu and searching, the same ones this bar reads.
                DropdownMenu(
                    menuExpanded,
                    onDismissMenu as Function0<Unit>,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    0.0f,
                    0.0f,
                    null,
                    rememberComposableLambda(
                        344126124,
                        true,
                        GroupChatScreenMenuContent(
                            groupId,
                            avatarPicker,
                            showMedia,
                            context,
                            confirmLock,
                            group,
                            showMenu,
                            showRename,
                            showAddMembers,
                            searching,
                            chatLocked,
                            groupTtl,
                            showDisappearing,
                            showAdvanced,
                            confirmClear,
                            confirmReport,
                            confirmDelete,
                            confirmLeave
                        ),
                        composer,
                        54
                    ) as Function3<ColumnScope, Composer, Int, Unit>,
                    composer,
                    48,
                    48,
                    2044
                )
                // Closes the trace section for the non-searching path once the dropdown has been
                // emitted.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
    }
}
