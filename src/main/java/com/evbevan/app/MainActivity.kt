package com.evbevan.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.fragment.app.FragmentActivity
import com.evbevan.app.ui.EvbevanAppContent
import com.evbevan.app.ui.EvbevanTheme

/** The app's only activity: starts the core, takes what the intent asks for and shows the UI. */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EvbevanCore.init(this)
        handleIntent(intent)
        // The theme wraps the whole content, so the gates and the dialogs take its colours too.
        setContent { EvbevanTheme { EvbevanAppContent() } }
    }

    // Nearby's screens keep the mesh running, and nothing is notified, only while the app shows.
    override fun onResume() {
        super.onResume()
        EvbevanCore.setForeground(true)
    }

    override fun onPause() {
        super.onPause()
        EvbevanCore.setForeground(false)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /** A notification opens a conversation or answers a call; another app shares text or files into one. */
    private fun handleIntent(intent: Intent?) {
        intent ?: return
        intent.getStringExtra("evbevan.open_conv")?.let { EvbevanCore.pendingOpenConv.value = it }
        if (intent.getBooleanExtra(CallNotifier.EXTRA_ANSWER_CALL, false)) EvbevanCore.answerCall()
        // An invite link carries a contact card or a group invite; the dialogs in EvbevanAppContent ask before adding or joining.
        if (intent.action == Intent.ACTION_VIEW) intent.dataString?.let { link ->
            EvbevanCore.parseGroupInvite(link)?.let { EvbevanCore.pendingGroupInvite.value = it } ?: run { EvbevanCore.pendingInvite.value = link }
        }
        val uris = when (intent.action) {
            Intent.ACTION_SEND -> listOfNotNull(intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
            Intent.ACTION_SEND_MULTIPLE -> intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java).orEmpty()
            else -> return
        }
        val text = intent.getStringExtra(Intent.EXTRA_TEXT)
        if (text != null || uris.isNotEmpty()) {
            EvbevanCore.pendingShare.value = EvbevanCore.Share(text, uris.map { it.toString() }, intent.type)
        }
    }
}
