/*
 * Builds the seven items of the group chat attachment dropdown: document, media, camera, video,
 * location, poll and a second media item bound to flashPicker. Each item's click handler is a
 * lambda held in the composition and rebuilt only when a launcher, context, scope or group id it
 * depends on has changed. All handlers first clear showAttachMenu. Camera, video and location
 * clicks pass their permission launchers, and the camera and video URI holders, on to
 * onCameraClick, onVideoClick and onSendLocationClick, while the poll item only sets
 * showCreatePoll.
 */
package com.evbevan.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope

/**
 * Entries of the group chat attachment menu; each one closes the menu before starting its action.
 */
internal class GroupChatScreenAttachMenu(
    private val docPicker: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val filePicker: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    private val context: Context,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val videoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val videoPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val scope: CoroutineScope,
    private val groupId: String,
    private val shareLocPermLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val flashPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val showAttachMenu: MutableState<Boolean>,
    private val cameraUri: MutableState<Uri?>,
    private val videoUri: MutableState<Uri?>,
    private val showCreatePoll: MutableState<Boolean>
) : Function3<ColumnScope, Composer, Int, Unit> {
    /**
     * Runs as the dropdown's content with a ColumnScope receiver that this body does not use; the
     * items appear in the order they are emitted below.
     */
    override fun invoke(dropdownMenuScope: ColumnScope, composer: Composer, changed: Int) {
        // Skips the body only when the masked changed flags equal 16 and the composer allows
        // skipping: changed = 16 gives 16 and 0x11 = 16, so it skips, while changed = 17 gives 17
        // and 0 gives 0, so the items are composed again.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Opens a trace section only while a system trace is active; the matching end is at
            // the bottom of this branch.
            if (isTraceInProgress()) {
                traceEventStart(
                    465867357,
                    changed,
                    -1,
                    "com.evbevan.app.ui.GroupChatScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ChatScreen.kt:2663)"
                )
            }
            // Labels are fetched from the shared singletons object, so the same label lambda is
            // passed on every pass instead of a new one.
            val documentText = `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_128$app_dicraRelease`()
            composer.startReplaceGroup(1001194643)
            // Compares docPicker by identity with the instance stored on the last pass and records
            // the current one for the next comparison.
            val docPickerChanged = composer.changedInstance(docPicker)
            var onDocumentClick: Any? = composer.rememberedValue()
            // Composer.Companion.Empty means nothing is remembered in this slot yet, so on the
            // first pass the lambda is always created and stored; later passes reuse it unless the
            // key changed.
            if (docPickerChanged || onDocumentClick == Composer.Companion.Empty) {
                onDocumentClick = {
                    showAttachMenu.value = false
                    docPicker.launch(arrayOf("*/*"))
                    Unit
                }
                composer.updateRememberedValue(onDocumentClick)
            }
            composer.endReplaceGroup()
            DropdownMenuItem(documentText, onDocumentClick as Function0<Unit>, null, null, null, false, null, null, null, composer, 6, 508)

            val mediaText = `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_129$app_dicraRelease`()
            composer.startReplaceGroup(1001199866)
            // The media launcher's result type is a list of Uri, so one pick of images and videos
            // can return several items.
            val filePickerChanged = composer.changedInstance(filePicker)
            var onMediaClick: Any? = composer.rememberedValue()
            if (filePickerChanged || onMediaClick == Composer.Companion.Empty) {
                onMediaClick = {
                    showAttachMenu.value = false
                    filePicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
                    Unit
                }
                composer.updateRememberedValue(onMediaClick)
            }
            composer.endReplaceGroup()
            DropdownMenuItem(mediaText, onMediaClick as Function0<Unit>, null, null, null, false, null, null, null, composer, 6, 508)

            val cameraText = `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_130$app_dicraRelease`()
            composer.startReplaceGroup(1001209922)
            // Joined with `or` rather than `||` so all three checks run on every pass and each
            // stored comparison stays in step; a change to any of context, cameraLauncher or
            // cameraPermLauncher rebuilds the handler.
            val cameraKeysChanged = composer.changedInstance(context) or
                composer.changedInstance(cameraLauncher) or
                composer.changedInstance(cameraPermLauncher)
            var onCameraItemClick: Any? = composer.rememberedValue()
            if (cameraKeysChanged || onCameraItemClick == Composer.Companion.Empty) {
                onCameraItemClick = {
                    showAttachMenu.value = false
                    onCameraClick(context, cameraPermLauncher, cameraLauncher, cameraUri)
                    Unit
                }
                composer.updateRememberedValue(onCameraItemClick)
            }
            composer.endReplaceGroup()
            DropdownMenuItem(cameraText, onCameraItemClick as Function0<Unit>, null, null, null, false, null, null, null, composer, 6, 508)

            val videoText = `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_131$app_dicraRelease`()
            composer.startReplaceGroup(1001214273)
            // Same three-way check as the camera item, with the video launchers in place of the
            // camera ones.
            val videoKeysChanged = composer.changedInstance(context) or
                composer.changedInstance(videoLauncher) or
                composer.changedInstance(videoPermLauncher)
            var onVideoItemClick: Any? = composer.rememberedValue()
            if (videoKeysChanged || onVideoItemClick == Composer.Companion.Empty) {
                onVideoItemClick = {
                    showAttachMenu.value = false
                    onVideoClick(context, videoPermLauncher, videoLauncher, videoUri)
                    Unit
                }
                composer.updateRememberedValue(onVideoItemClick)
            }
            composer.endReplaceGroup()
            DropdownMenuItem(videoText, onVideoItemClick as Function0<Unit>, null, null, null, false, null, null, null, composer, 6, 508)

            val locationText = `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_132$app_dicraRelease`()
            composer.startReplaceGroup(1001218696)
            // groupId goes through changed, which compares by equality, while the other three keys
            // use changedInstance, which compares by identity; an equal group id string created
            // anew therefore does not rebuild the handler.
            val locationKeysChanged = composer.changedInstance(context) or
                composer.changedInstance(scope) or
                composer.changed(groupId) or
                composer.changedInstance(shareLocPermLauncher)
            var onLocationItemClick: Any? = composer.rememberedValue()
            if (locationKeysChanged || onLocationItemClick == Composer.Companion.Empty) {
                onLocationItemClick = {
                    showAttachMenu.value = false
                    onSendLocationClick(context, shareLocPermLauncher, scope, groupId)
                    Unit
                }
                composer.updateRememberedValue(onLocationItemClick)
            }
            composer.endReplaceGroup()
            DropdownMenuItem(locationText, onLocationItemClick as Function0<Unit>, null, null, null, false, null, null, null, composer, 6, 508)

            val pollText = `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_133$app_dicraRelease`()
            composer.startReplaceGroup(1001223272)
            var onPollClick: Any? = composer.rememberedValue()
            // With no keys, the poll handler is built once and kept for as long as this group
            // stays in the composition.
            if (onPollClick == Composer.Companion.Empty) {
                onPollClick = {
                    showAttachMenu.value = false
                    showCreatePoll.value = true
                    Unit
                }
                composer.updateRememberedValue(onPollClick)
            }
            composer.endReplaceGroup()
            DropdownMenuItem(pollText, onPollClick as Function0<Unit>, null, null, null, false, null, null, null, composer, 54, 508)

            val flashText = `ComposableSingletons$ChatScreenKt`.INSTANCE.`getLambda_134$app_dicraRelease`()
            composer.startReplaceGroup(1001228155)
            // flashPicker takes the same image-and-video request as the media item, but its result
            // is a single nullable Uri, so at most one item comes back.
            val flashPickerChanged = composer.changedInstance(flashPicker)
            var onFlashClick: Any? = composer.rememberedValue()
            if (flashPickerChanged || onFlashClick == Composer.Companion.Empty) {
                onFlashClick = {
                    showAttachMenu.value = false
                    flashPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
                    Unit
                }
                composer.updateRememberedValue(onFlashClick)
            }
            composer.endReplaceGroup()
            DropdownMenuItem(flashText, onFlashClick as Function0<Unit>, null, null, null, false, null, null, null, composer, 6, 508)
            // Closes the trace section opened at the top when tracing is still active.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
