/*
 * Builds the items of a chat's overflow menu inside a caller's column, such as a dropdown. Every
 * item writes to MutableState flags that the caller passes in and owns. Most items clear showMenu
 * and raise one flag for a confirmation, sheet or mode, leaving the real work to whatever reads
 * that flag. The mute and block items instead call EvbevanCore directly with the inverse of the
 * contact's current value. Item labels change with chatLocked, convTtl, contact.muted and
 * contact.blocked.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.evbevan.app.R
import com.evbevan.app.model.Contact

// Items of the chat screen's overflow menu; every action closes the menu first.
@Composable
internal fun ColumnScope.ChatScreenDropdownMenuContent(showMedia: MutableState<Boolean>, confirmLock: MutableState<Boolean>, peerId: String, contact: Contact, showMenu: MutableState<Boolean>, confirmCritical: MutableState<Boolean>, showForwardContact: MutableState<Boolean>, searching: MutableState<Boolean>, chatLocked: Boolean, convTtl: Long, showDisappearing: MutableState<Boolean>, showAdvanced: MutableState<Boolean>, confirmClear: MutableState<Boolean>, confirmReport: MutableState<Boolean>, confirmDelete: MutableState<Boolean>) {
                // This item raises confirmCritical and has no leading icon; no verification starts
                // here.
                androidx.compose.material3.DropdownMenuItem(onClick = { showMenu.value = false
                        confirmCritical.value = true }, text = { androidx.compose.material3.Text("Critical verification") })
                // Clicking raises showForwardContact; the contact to forward is not passed here,
                // so the reader of that flag must supply it.
                androidx.compose.material3.DropdownMenuItem(onClick = {
                        showMenu.value = false
                        showForwardContact.value = true
                        }, leadingIcon = {
                        androidx.compose.material3.Icon(
                            androidx.compose.ui.res.vectorResource(R.drawable.ic_share), null)
                        }, text = { androidx.compose.material3.Text("Forward contact") })
                // Raising searching switches the caller into search mode; nothing here clears it
                // again.
                androidx.compose.material3.DropdownMenuItem(onClick = { showMenu.value = false
                        searching.value = true }, leadingIcon = { androidx.compose.material3.Icon(androidx.compose.ui.res.vectorResource(R.drawable.ic_search), null) }, text = { androidx.compose.material3.Text("Search chat") })

                    // This item only raises showMedia, so the media view opens wherever the caller
                    // observes that flag.
                    androidx.compose.material3.DropdownMenuItem(onClick = { showMenu.value = false
                        showMedia.value = true }, leadingIcon = { androidx.compose.material3.Icon(androidx.compose.ui.res.vectorResource(R.drawable.ic_media), null) }, text = { androidx.compose.material3.Text("Media") })
                    // Locking and unlocking share the one confirmLock flag, so the code that reads
                    // it must pick the direction from the current lock state; only the label
                    // follows chatLocked here.
                    androidx.compose.material3.DropdownMenuItem(onClick = { showMenu.value = false
                        confirmLock.value = true }, leadingIcon = {
                        androidx.compose.material3.Icon(
                            androidx.compose.ui.res.vectorResource(R.drawable.ic_lock), null)
                    }, text = {
                            androidx.compose.material3.Text(if (chatLocked)
                                "Unlock chat" else "Lock chat")
                        })
                    // The duration appears in the label only for a positive convTtl; with convTtl
                    // of 0 the label reads "Disappearing messages" and formatDisappearing is not
                    // called.
                    androidx.compose.material3.DropdownMenuItem(onClick = { showMenu.value = false
                        showDisappearing.value = true }, leadingIcon = { androidx.compose.material3.Icon(androidx.compose.ui.res.vectorResource(R.drawable.ic_timer), null) }, text = { androidx.compose.material3.Text(if (convTtl > 0L) "Disappearing: ${formatDisappearing(convTtl)}" else "Disappearing messages") })
                    // This item raises showAdvanced and takes no other action.
                    androidx.compose.material3.DropdownMenuItem(onClick = { showMenu.value = false
                        showAdvanced.value = true }, leadingIcon = { androidx.compose.material3.Icon(androidx.compose.ui.res.vectorResource(R.drawable.ic_tune), null) }, text = { androidx.compose.material3.Text("Advanced") })
                    // Mute toggles at once with no confirmation, using contact as of the last
                    // recomposition: if contact.muted is true, the call is setMuted(peerId, false)
                    // and the label reads "Enable notifications".
                    androidx.compose.material3.DropdownMenuItem(onClick = { com.evbevan.app.EvbevanCore.setMuted(peerId, !contact.muted)
                        showMenu.value = false }, leadingIcon = { androidx.compose.material3.Icon(androidx.compose.ui.res.vectorResource(R.drawable.ic_notifications_off), null) }, text = {
                            androidx.compose.material3.Text(if (contact.muted)
                                "Enable notifications" else "Disable notifications")
                        })
                    // Block toggles at once, like mute: with contact.blocked false, the call is
                    // setBlocked(peerId, true) and the label reads "Block contact".
                    androidx.compose.material3.DropdownMenuItem(onClick = { com.evbevan.app.EvbevanCore.setBlocked(peerId, !contact.blocked)
                        showMenu.value = false }, leadingIcon = { androidx.compose.material3.Icon(androidx.compose.ui.res.vectorResource(R.drawable.ic_block), null) }, text = { androidx.compose.material3.Text(if (contact.blocked) "Unblock contact" else "Block contact") })
                    // Nothing is cleared here; confirmClear only asks the caller to confirm first.
                    androidx.compose.material3.DropdownMenuItem(onClick = { showMenu.value = false
                        confirmClear.value = true }, leadingIcon = { androidx.compose.material3.Icon(androidx.compose.ui.res.vectorResource(R.drawable.ic_clear_chat), null) }, text = { androidx.compose.material3.Text("Clear chat") })
                    // Raising confirmReport sends no report; any report happens after the caller's
                    // confirmation.
                    androidx.compose.material3.DropdownMenuItem(onClick = { showMenu.value = false
                        confirmReport.value = true }, leadingIcon = { androidx.compose.material3.Icon(androidx.compose.ui.res.vectorResource(R.drawable.ic_flag), null) }, text = { androidx.compose.material3.Text("Report") })
                    // Deletion also waits behind a confirmation flag; this menu never deletes a
                    // chat itself.
                    androidx.compose.material3.DropdownMenuItem(onClick = { showMenu.value = false
                        confirmDelete.value = true
                        }, leadingIcon = {
                        androidx.compose.material3.Icon(
                            androidx.compose.ui.res.vectorResource(R.drawable.ic_delete_chat), null)
                        }, text = { androidx.compose.material3.Text("Delete chat") })

}
