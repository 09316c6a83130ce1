/*
 * Shows news headlines fetched from the app's hosts, in a content language the user picks on the
 * screen, with thumbnails, a share action and an in-app reader for links. NewsScreen keeps all of
 * its state in remembered Compose variables and hands callbacks down to the cards and dialogs. A
 * LaunchedEffect keyed on the language and a reload counter refetches the list, retrying with
 * growing delays until some host answers. A card tap goes through openLink: under a Chinese UI it
 * parks the link in a confirmation dialog, whose reader button calls browse to fill the reader
 * variables that EvbevanReaderDialog and ReaderContent display. Sharing stores the item, shows a
 * picker of groups and contacts, and sends the headline through EvbevanCore in a coroutine.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.evbevan.app.Loc
import com.evbevan.app.EvbevanCore
import com.evbevan.app.media.MediaUtils
import com.evbevan.app.model.NewsItem
import com.evbevan.app.model.NewsResponse
import com.evbevan.app.sendTextBody
import com.evbevan.app.util.LinkPreview

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/// Source badge name and colour for each news language.
private fun newsProvider(code: String): NewsProvider = when (code) {
    "es" -> NewsProvider("RTVE", Color(0xFF12A5C4))
    "fr" -> NewsProvider("franceinfo", Color(0xFF5B6EE1))
    "zh" -> NewsProvider("BBC 中文", Color(0xFFC8102E))
    else -> NewsProvider("BBC World", Color(0xFFC8102E))
}

/**
 * Draws the source badge for the content language; every code other than es, fr or zh takes the
 * last branch of newsProvider, so en and unknown codes share one badge.
 */
@Composable
private fun NewsProviderBadge(lang: String) {
    val provider = newsProvider(lang)
    Text(
        provider.name,
        color = Color.White,
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Serif,
        maxLines = 1,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(provider.color)
            .padding(horizontal = 8.dp, vertical = 3.dp),
    )
}

@Composable
fun NewsScreen(modifier: Modifier = Modifier) {
    val scope = rememberCoroutineScope()
    val uriHandler = LocalUriHandler.current

    // Last list that arrived; set back to null at the start of each load, so a language switch
    // never shows the previous language's items.
    var resp by remember { mutableStateOf<NewsResponse?>(null) }
    // Starts true so the first frame shows the spinner rather than the unavailable message.
    var loading by remember { mutableStateOf(true) }
    // Content language, independent of the UI language — defaults to the
    // one matching the UI, user can switch in-screen.
    var lang by remember {
        // Maps the UI language onto one of the four codes the dropdown offers; any other UI
        // language starts on en.
        mutableStateOf(
            when (Loc.lang) {
                Loc.Lang.ZH -> "zh"
                Loc.Lang.FR -> "fr"
                Loc.Lang.ES -> "es"
                else -> "en"
            }
        )
    }
    var langMenu by remember { mutableStateOf(false) }

    // Item whose share picker is open; null hides the picker.
    var shareItem by remember { mutableStateOf<NewsItem?>(null) }
    // Link waiting for confirmation; only set when the UI language is Chinese.
    var pendingLink by remember { mutableStateOf<String?>(null) }
    // In-app reader state.
    var readerUrl by remember { mutableStateOf<String?>(null) }
    // Page markup from the last successful fetch; null while a fetch runs, after an error and
    // after the reader is closed.
    var readerHtml by remember { mutableStateOf<String?>(null) }
    var readerLoading by remember { mutableStateOf(false) }
    var readerError by remember { mutableStateOf(false) }
    // Only overwritten when a fetch succeeds; browse leaves it as it is.
    var readerTitle by remember { mutableStateOf("") }
    // Failed rounds in the current load; once it is above zero, the retrying note appears under
    // the spinner.
    var attempts by remember { mutableStateOf(0) }
    // Bumped by the reload button; because it is a key of the load effect, each change restarts
    // the fetch even when the language stays the same.
    var reloadCount by remember { mutableStateOf(0) }

    // Thumbnail cache shared across the list, keyed by item id.
    val imgCache = remember { mutableStateMapOf<String, ImageBitmap?>() }

    /// Chinese UI asks before leaving the app; every other language opens the
    /// link directly.
    fun openLink(link: String) {
        // Runs on every card tap before the branch, so it also happens when the confirmation
        // dialog is later dismissed.
        EvbevanCore.notifyNewsOpened()
        // Failures from openUri are swallowed by runCatching, so a link that no app accepts leaves
        // the screen as it was.
        when (Loc.lang) {
            // A non-null pendingLink makes the AlertDialog below appear on the next composition.
            Loc.Lang.ZH -> pendingLink = link
            else -> runCatching { uriHandler.openUri(link) }
        }
    }

    /// Opens the in-app reader for the link and fetches the page in the background.
    fun browse(link: String) {
        // Clearing pendingLink closes the confirmation dialog as the reader opens over the screen.
        pendingLink = null
        // Resetting html and error with loading set makes ReaderContent show its spinner, on a
        // first open as well as on a retry after an error.
        readerUrl = link
        readerHtml = null
        readerError = false
        readerLoading = true
        // The fetch runs in the screen's scope; closing the reader does not cancel it, so a late
        // result is dropped unless the reader still shows its link.
        scope.launch {
            // The check in also runs before either branch. It compares strings, so after closing
            // and reopening the same link, an earlier fetch for that link is accepted too.
            EvbevanCore.browseWithEvbevan(link)
                .also { if (readerUrl != link) return@launch }
                .onSuccess { r ->
                    readerTitle = r.title
                    // A new html value makes ReaderContent strip the markup again, since its
                    // remember is keyed on html.
                    readerHtml = r.html
                    readerLoading = false
                }
                .onFailure {
                    readerError = true
                    readerLoading = false
                }
        }
    }

    // Load on first show, on language change and on reload, retrying with
    // capped exponential backoff until a response arrives.
    LaunchedEffect(lang, reloadCount) {
        // Cleared so the list area falls back to the spinner instead of showing the old language's
        // items.
        resp = null
        attempts = 0
        loading = true
        // Wait between failed rounds: 1.5 s, then 3, 6, 12 and 24 s, then 30 s for every later
        // round once doubling passes the cap.
        var backoffMs = 1_500L
        while (true) {
            // A new key cancels this coroutine; this check and the cancellable delay both end the
            // loop then.
            if (!isActive) break
            // loadNews tries the hosts in turn on the IO dispatcher; null means none of them
            // returned a list in this round.
            val result = withContext(Dispatchers.IO) { loadNews(lang) }
            if (result != null) {
                resp = result; break
            }
            attempts++
            delay(backoffMs)
            // Example: after the fifth failure 24 000 doubles to 48 000, which coerceAtMost brings
            // down to 30 000, where it then stays.
            backoffMs = (backoffMs * 2).coerceAtMost(30_000L)
        }
        // Reached after a response, or after the loop notices cancellation; while no host answers,
        // loading stays true.
        loading = false
    }

    Column(modifier = modifier, verticalArrangement = Arrangement.Top) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 4.dp, top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The badge follows the content language chosen here, not the UI language.
            NewsProviderBadge(lang)
            Spacer(Modifier.width(10.dp))
            // The Box anchors the DropdownMenu to its trigger.
            Box(Modifier.weight(1f)) {
                Row(
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .clickable { langMenu = true }
                        .padding(start = 12.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        langLabel(lang),
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.primary,
                    )
                    Icon(
                        Icons.Default.ArrowDropDown,
                        null,
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
                DropdownMenu(
                    expanded = langMenu,
                    onDismissRequest = { langMenu = false },
                ) {
                    // Offered codes; picking the current one only closes the menu, so lang does
                    // not change and the load effect does not restart.
                    listOf("es", "en", "fr", "zh").forEach { code ->
                        DropdownMenuItem(
                            text = { langOptionText(code) },
                            onClick = {
                                langMenu = false
                                if (code != lang) lang = code
                            },
                        )
                    }
                }
            }
            // Ignored while a load runs, including the open-ended retry loop, so reload only acts
            // once a list has arrived.
            IconButton(onClick = { if (!loading) reloadCount++ }) {
                ReloadIcon()
            }
        }

        Text(
            Loc.newsPrivacyNote,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 16.dp),
        )

        // Items of the current response, or empty while resp is null.
        val items = resp?.items.orEmpty()
        // Three states: a spinner while loading with nothing to show, a message when a response
        // arrived with no items, otherwise the list.
        if (loading && items.isEmpty()) {
            Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                    // Shown from the first failed round on, so the user can tell a slow first
                    // answer from repeated failures.
                    if (attempts > 0) {
                        Spacer(Modifier.height(12.dp))
                        Text(
                            Loc.newsRetrying,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        } else if (items.isEmpty()) {
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(32.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    Loc.newsUnavailable,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
        } else {
            LazyColumn(Modifier.fillMaxSize()) {
                // Item ids key the rows, so rows and their thumbnail effects keep their state when
                // the list changes; Compose requires these keys to be unique within the list.
                items(items, key = { it.id }) { item ->
                    NewsCard(
                        item = item,
                        lang = lang,
                        imgCache = imgCache,
                        onOpen = { link -> openLink(link) },
                        onShare = { shareItem = item },
                    )
                }
            }
        }
    }

    // Link confirmation — only set when the UI language is Chinese.
    pendingLink?.let { link ->
        AlertDialog(
            onDismissRequest = { pendingLink = null },
            title = { LinkDialogTitle() },
            text = { LinkDialogText() },
            confirmButton = {
                Column(horizontalAlignment = Alignment.End) {
                    // browse clears pendingLink itself, which closes this dialog as the reader
                    // opens.
                    TextButton(onClick = { browse(link) }) { ReadInReaderLabel() }
                    // Opens the link outside the app; as in openLink, a failure to open is
                    // swallowed.
                    TextButton(onClick = {
                        pendingLink = null
                        runCatching { uriHandler.openUri(link) }
                    }) { OpenInBrowserLabel() }
                }
            },
            dismissButton = { TextButton(onClick = { pendingLink = null }) { OkLabel() } },
        )
    }

    // In-app reader for the confirmed link.
    readerUrl?.let { link ->
        EvbevanReaderDialog(
            title = readerTitle,
            loading = readerLoading,
            error = readerError,
            html = readerHtml,
            onRetry = { browse(link) },
            onClose = {
                readerUrl = null
                readerHtml = null
            },
        )
    }

    // Picking a target closes the picker before sending. The send runs in the screen's scope, so
    // it continues after the picker is gone but is cancelled if the screen leaves composition.
    shareItem?.let { item ->
        NewsSharePicker(
            onPick = { peerId ->
                shareItem = null
                scope.launch { shareItemTo(item, lang, peerId) }
            },
            onDismiss = { shareItem = null },
        )
    }
}

/**
 * Label for a content code in the UI language; unknown codes get the English label, matching
 * newsProvider's fallback.
 */
private fun langLabel(code: String): String = when (code) {
    "es" -> Loc.newsLangEs
    "fr" -> Loc.newsLangFr
    "zh" -> Loc.newsLangZh
    else -> Loc.newsLangEn
}

/// One news row: thumbnail (when available), title, description, and a
/// trailing share button.
@Composable
private fun NewsCard(
    item: NewsItem,
    lang: String,
    imgCache: SnapshotStateMap<String, ImageBitmap?>,
    onOpen: (String) -> Unit,
    onShare: () -> Unit,
) {
    // Fetch the thumbnail once (cached across recompositions by item id).
    LaunchedEffect(item.id) {
        // It tests containsKey rather than null: a failed load stores null, which marks the id as
        // tried, so the card does not fetch it again. Items without img are never fetched and stay
        // absent from the map.
        if (item.img && !imgCache.containsKey(item.id)) {
            // Writing to the snapshot map recomposes every card that reads this id, which then
            // draws the image.
            imgCache[item.id] = withContext(Dispatchers.IO) { loadImage(lang, item) }
        }
    }
    // A tap opens the link only when it is present and not blank; otherwise the tap does nothing.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable { item.link?.takeIf { it.isNotBlank() }?.let(onOpen) }
            .padding(start = 16.dp, end = 8.dp, top = 10.dp, bottom = 6.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Nothing is drawn until a bitmap is stored, so the card grows by 170 dp when its
        // thumbnail arrives.
        imgCache[item.id]?.let { bmp ->
            Image(
                bitmap = bmp,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(170.dp)
                    .clip(RoundedCornerShape(10.dp)),
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(item.title, style = MaterialTheme.typography.titleSmall)
                // A missing or blank summary adds no line, so the title stands alone.
                item.summary?.takeIf { it.isNotBlank() }?.let { text ->
                    Text(
                        text,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The button handles its own tap, so pressing share does not also open the card's
            // link.
            IconButton(onClick = onShare) { ShareIcon() }
        }
        HorizontalDivider()
    }
}

/**
 * Lists groups first, then contacts, and reports the tapped row's id: a group's id or a contact's
 * peerId. shareItemTo tells the two apart.
 */
@Composable
private fun NewsSharePicker(onPick: (String) -> Unit, onDismiss: () -> Unit) {
    // collectAsState keeps both lists current while the dialog is open.
    val contacts by EvbevanCore.contacts.collectAsState()
    val groups by EvbevanCore.groups.collectAsState()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { SharePickerTitle() },
        text = {
            Column(Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
                groups.forEach { g ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onPick(g.id) }.padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        GroupAvatar(g.avatar, 36.dp)
                        Spacer(Modifier.width(10.dp))
                        Text(text = g.name)
                    }
                }
                contacts.forEach { c ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onPick(c.peerId) }.padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AvatarCircle(c.avatar, c.name, 36.dp)
                        Spacer(Modifier.width(10.dp))
                        Text(text = c.name)
                    }
                }
            }
        },
        confirmButton = { SharePickerConfirm() },
        dismissButton = { TextButton(onClick = onDismiss) { CancelLabel() } },
    )
}

/// Fullscreen dialog hosting the reader content.
@Composable
private fun EvbevanReaderDialog(
    title: String,
    loading: Boolean,
    error: Boolean,
    html: String?,
    onRetry: () -> Unit,
    onClose: () -> Unit,
) {
    // usePlatformDefaultWidth = false lets the Surface fill the whole window instead of the
    // platform's dialog width.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // A fixed dark background, which is why ReaderContent draws its text in white.
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color(0xFF0B1512),
        ) {
            ReaderContent(title, onClose, loading, error, html, onRetry)
        }
    }
}

/** A news source's badge: its name on its colour. */
private data class NewsProvider(val name: String, val color: Color)

@Composable
private fun langOptionText(code: String) = Text(langLabel(code))

@Composable
private fun ReloadIcon() = Icon(Icons.Default.Refresh, Loc.retry)

@Composable
private fun ShareIcon() = Icon(Icons.Default.Share, Loc.newsShare)

@Composable
private fun LinkDialogTitle() = Text(Loc.gfwWarnTitle)

@Composable
private fun LinkDialogText() = Text(Loc.gfwWarnText)

@Composable
private fun ReadInReaderLabel() = Text(Loc.browseWithEvbevan)

@Composable
private fun OpenInBrowserLabel() = Text(Loc.openAnyway)

@Composable
private fun OkLabel() = Text(Loc.ok)

@Composable
private fun CancelLabel() = Text(Loc.cancel)

@Composable
private fun SharePickerTitle() = Text(Loc.newsShare)

/** The picker acts on a tap on a row; it has no confirm button. */
@Composable
private fun SharePickerConfirm() {}

/** The fetched page as text: its title, then the paragraphs of its body with the markup taken out. */
@Composable
private fun ReaderContent(title: String, onClose: () -> Unit, loading: Boolean, error: Boolean, html: String?, onRetry: () -> Unit) {
    // Worked again only when html changes. For "<p>Hi &amp; bye</p>" with no body tag,
    // substringAfter returns the whole string, the next step drops up to the first '>', the
    // closing p becomes a blank line, the entity is decoded and trim leaves "Hi & bye".
    val body = remember(html) {
        // With a body tag, everything up to the end of that tag goes; without one, both
        // substringAfter calls fall back to their input, so only the text up to the first '>' is
        // dropped.
        html?.substringAfter("<body", html)?.substringAfter('>')
            ?.replace(Regex("<(script|style)[^>]*>.*?</\\1>", RegexOption.DOT_MATCHES_ALL), "")
            ?.replace(Regex("</(p|h[1-6]|li|div)>|<br\\s*/?>"), "\n\n")?.replace(Regex("<[^>]+>"), "")
            ?.replace("&amp;", "&")?.replace("&lt;", "<")?.replace("&gt;", ">")?.replace("&quot;", "\"")?.replace("&#39;", "'")
            ?.trim()
    }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), color = Color.White, style = MaterialTheme.typography.titleMedium)
            IconButton(onClick = onClose) { Icon(Icons.Default.Close, Loc.close, tint = Color.White) }
        }
        when {
            // Order matters: loading wins over error, and error wins over the body, so a stale
            // page never shows under a spinner or an error.
            loading -> Column(Modifier.fillMaxWidth().padding(top = 32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator()
                Text(Loc.readerLoading, color = Color.White)
            }
            error -> Column(Modifier.fillMaxWidth().padding(top = 32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(Loc.readerFailed, color = Color.White)
                TextButton(onClick = onRetry) { Text(Loc.retry) }
            }
            // body is null only when html is null, so after a close or an error nothing is drawn
            // below the title row.
            body != null -> Text(body, Modifier.verticalScroll(rememberScrollState()), color = Color.White)
        }
    }
}

/** The headlines in [lang] from the first node that has them; null while none answers. */
private suspend fun loadNews(lang: String): NewsResponse? =
    EvbevanCore.hosts().firstNotNullOfOrNull { h -> runCatching { EvbevanCore.rc.news(h, lang) }.getOrNull() }

/**
 * Same host order and failure handling as loadNews, but it returns the picture's raw bytes; null
 * when every host fails or there are no hosts.
 */
private suspend fun newsImageBytes(lang: String, item: NewsItem): ByteArray? =
    EvbevanCore.hosts().firstNotNullOfOrNull { h -> runCatching { EvbevanCore.rc.newsImage(h, lang, item.id) }.getOrNull() }

/** A headline's picture, fetched through the node as the headlines are. */
private suspend fun loadImage(lang: String, item: NewsItem): ImageBitmap? = MediaUtils.bytesToImageBitmap(newsImageBytes(lang, item))

/** Sends the headline and its link to a contact or a group, the link's preview made of the headline and its picture. */
private suspend fun shareItemTo(item: NewsItem, lang: String, peerId: String) {
    // Headline, then the link on the next line; an item without a link sends only its headline.
    val text = listOfNotNull(item.title, item.link).joinToString("\n")
    // The picture is fetched again from a host rather than taken from the card's cache, and only
    // for items flagged img; without a link there is no preview at all.
    val preview = item.link?.let { LinkPreview.Preview(it, item.title, if (item.img) newsImageBytes(lang, item)?.let(MediaUtils::imageThumb) else null) }
    // A peerId that EvbevanCore knows as a group goes out as a group message; any other id is sent
    // as a direct message.
    if (EvbevanCore.group(peerId) != null) EvbevanCore.sendGroupText(peerId, text, null, preview)
    else EvbevanCore.sendTextBody(peerId, text, null, preview)
}
