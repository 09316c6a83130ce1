/*
 * Shows a dialog where the user browses or searches GIFs and stickers from a paged remote source
 * and taps one to pick it. The category tab and a search box debounced by 350 ms drive a fetch
 * effect that resets to page 1 and writes gridState. A scroll watcher then calls loadMore to
 * append further pages. A generation counter lets both paths drop results from requests that a
 * newer reset has replaced. Each tile is drawn by KlipyGridCell, and its tap is routed through
 * StickerPickerPickAction together with the shared sending and category holders.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEmotions
import androidx.compose.material.icons.outlined.Gif
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.evbevan.app.Loc
import com.evbevan.app.R
import com.evbevan.app.EvbevanCore
import com.evbevan.app.media.MediaUtils
import com.evbevan.app.model.KlipyAction
import com.evbevan.app.model.KlipyCategory
import com.evbevan.app.model.KlipyItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Owns all picker state locally, and reports the chosen item through onPick along with whether it
 * came from the sticker side.
 */
@Composable
fun StickerPickerDialog(
    onDismiss: () -> Unit,
    onPick: (KlipyItem, isSticker: Boolean) -> Unit,
) {
    // Kept as a holder rather than only a delegate so the same state object can be handed to each
    // tile's pick action.
    val categoryHolder = remember { mutableStateOf(KlipyCategory.GIFS) }
    var category by categoryHolder
    var query by remember { mutableStateOf("") }
    var debouncedQuery by remember { mutableStateOf("") }
    // Recomputed on every recomposition: a blank or whitespace-only debounced query, such as "  ",
    // means TRENDING, and anything else means SEARCH.
    val action = if (debouncedQuery.isBlank()) KlipyAction.TRENDING else KlipyAction.SEARCH
    val gridStateHolder = remember { mutableStateOf<KlipyGridState>(KlipyGridState.Loading) }
    var gridState by gridStateHolder
    // Number of the last page merged into the grid; a reset puts it back to 1.
    var page by remember { mutableIntStateOf(1) }
    var loadingMore by remember { mutableStateOf(false) }
    // Counts consecutive empty pages returned by loadMore, and is cleared by any non-empty page or
    // a reset.
    var emptyPagesInRow by remember { mutableIntStateOf(0) }
    // Raised by every reset; fetches compare the value they captured against it and discard their
    // result on a mismatch.
    var generation by remember { mutableIntStateOf(0) }
    // Bumped by the retry button so the fetch effect re-runs without a tab switch.
    var retryTick by remember { mutableIntStateOf(0) }
    // Blocks repeated picks once the first tile has been tapped.
    val sendingHolder = remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()
    val gridScrollState = rememberLazyGridState()

    // Debounce search to 350 ms
    LaunchedEffect(query) {
        // A change of query cancels this coroutine mid-delay, so only text left unchanged for 350
        // ms reaches debouncedQuery; typing "cat" quickly causes one search, not three.
        delay(350)
        debouncedQuery = query
    }

    // Reset + load page 1 whenever category, query or retry tick changes
    LaunchedEffect(category, action, debouncedQuery, retryTick) {
        // Taking a new generation before fetching makes any loadMore still in flight stale, so its
        // page cannot be appended to the new list.
        val myGen = ++generation
        page = 1; emptyPagesInRow = 0
        gridState = KlipyGridState.Loading
        // The query is sent only for SEARCH; a null result becomes the Error state below.
        val r = EvbevanCore.fetchKlipy(
            category, action,
            query = if (action == KlipyAction.SEARCH) debouncedQuery else null,
        )
        // Drops the result if a newer reset has raised the generation while this fetch was
        // waiting.
        if (myGen != generation) return@LaunchedEffect
        gridState = when {
            r == null -> KlipyGridState.Error
            r.data.isEmpty() -> KlipyGridState.Empty
            else -> KlipyGridState.Loaded(r.data, r.hasNext)
        }
    }

    // Fetches the next page in the background and appends it to the loaded grid
    fun loadMore() {
        // Paging applies only once a first page is shown.
        val loaded = gridState as? KlipyGridState.Loaded ?: return
        // The loadingMore flag keeps a second page fetch from starting while one is pending.
        if (!loaded.hasNext || loadingMore) return
        // Generation and page are captured now, so a reset during the fetch is detected
        // afterwards.
        val myGen = generation
        val nextPage = page + 1
        loadingMore = true
        scope.launch {
            val r = EvbevanCore.fetchKlipy(category, action,
                query = if (action == KlipyAction.SEARCH) debouncedQuery else null,
                page = nextPage)
            // Cleared before the staleness and null checks, so a discarded or null fetch still
            // frees the flag; a null result leaves page unchanged, so a later scroll requests the
            // same page again.
            loadingMore = false
            if (myGen != generation || r == null) return@launch
            page = nextPage
            // Example: with hasNext staying true, a first empty page gives emptyPagesInRow 1 and
            // paging continues, and a second gives 2, which forces hasNext false.
            if (r.data.isEmpty()) {
                // Guard against an infinite page loop: a provider that keeps reporting
                // hasNext=true while returning empty pages would otherwise fetch forever.
                emptyPagesInRow++
                gridState = loaded.copy(hasNext = r.hasNext && emptyPagesInRow < 2)
            } else {
                emptyPagesInRow = 0
                // Appends the new page to the items that were loaded when this fetch began.
                gridState = KlipyGridState.Loaded(loaded.items + r.data, r.hasNext)
            }
        }
    }

    // Detect when the last visible item is near end → load next page. Keyed on action too, so the
    // collector calls the loadMore of the current search rather than the first composition's.
    LaunchedEffect(gridScrollState, action) {
        // Emits only when the index of the last visible tile changes, or null while nothing is
        // laid out.
        snapshotFlow { gridScrollState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            .collect { lastVisible ->
                val loaded = gridState as? KlipyGridState.Loaded ?: return@collect
                if (lastVisible == null || !loaded.hasNext || loadingMore) return@collect
                // Waits until the last visible tile is within six of the end: with 30 items,
                // loading starts at index 24.
                if (lastVisible < loaded.items.size - 6) return@collect
                loadMore()
            }
    }

    // Re-reads the visible range whenever the grid contents change
    LaunchedEffect(gridScrollState, gridState) {
        // Emits the first and last visible indices; an empty layout yields the pair (0, -1).
        snapshotFlow {
            val info = gridScrollState.layoutInfo.visibleItemsInfo
            Pair(info.firstOrNull()?.index ?: 0, info.lastOrNull()?.index ?: -1)
        }.collect(StickerPickerPrefetchCollector(gridStateHolder))
    }
    // Runs once; the returned stopper is disposed when the dialog leaves composition.
    DisposableEffect(Unit) { KlipyPrefetchStopper() }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Column {
                Text(Loc.stickerPickerTitle, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                // Index 0 is the GIF tab and index 1 is the sticker tab, matching the order of the
                // two tabs below.
                TabRow(selectedTabIndex = if (category == KlipyCategory.GIFS) 0 else 1) {
                    Tab(selected = category == KlipyCategory.GIFS,
                        onClick = { category = KlipyCategory.GIFS },
                        text = { Text(Loc.stickerTabGifs) },
                        icon = { Icon(Icons.Outlined.Gif, contentDescription = null) })
                    Tab(selected = category == KlipyCategory.STICKERS,
                        onClick = { category = KlipyCategory.STICKERS },
                        text = { Text(Loc.stickerTabStickers) },
                        icon = { Icon(Icons.Outlined.EmojiEmotions, contentDescription = null) })
                }
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = query, onValueChange = { query = it },
                    placeholder = { Text(Loc.stickerSearchHint) },
                    singleLine = true,
                    leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        text = {
            Column(Modifier.height(360.dp)) {
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    // Exactly one view is shown for each grid state, centred in the fixed-height
                    // area.
                    when (val st = gridState) {
                        is KlipyGridState.Loading -> CircularProgressIndicator()
                        is KlipyGridState.Empty -> Text(Loc.stickerEmpty)
                        is KlipyGridState.Error -> TextButton(onClick = { retryTick++ }) {
                            Text(Loc.stickerError)
                        }
                        is KlipyGridState.Loaded -> LazyVerticalGrid(
                            columns = GridCells.Fixed(3),
                            state = gridScrollState,
                            modifier = Modifier.fillMaxSize(),
                        ) {
                            // Stable keys let tiles keep their state as pages are appended;
                            // Compose rejects duplicate keys, so ids must be unique across the
                            // merged pages.
                            items(st.items, key = { it.id }) { item ->
                                // Only the first tap reaches onPick; it tells whether the sticker tab is on.
                                KlipyGridCell(item, isGif = category == KlipyCategory.GIFS,
                                    remember(onPick, item) { StickerPickerPickAction(onPick, item, sendingHolder, categoryHolder) })
                            }
                            // Spans the full row, so the page spinner sits below the last tiles
                            // instead of taking a single cell.
                            if (loadingMore) {
                                item(span = { GridItemSpan(maxLineSpan) }) {
                                    Box(Modifier.fillMaxWidth().padding(8.dp),
                                        contentAlignment = Alignment.Center) {
                                        CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                                    }
                                }
                            }
                        }
                    }
                }
                Box(Modifier.fillMaxWidth().padding(top = 4.dp), contentAlignment = Alignment.CenterEnd) {
                    // Attribution mark placed at the end of a strip under the grid.
                    Image(painterResource(R.drawable.klipy_powered_by),
                        contentDescription = "Powered by KLIPY",
                        modifier = Modifier.height(14.dp))
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(Loc.back) } },
        modifier = Modifier.heightIn(max = 560.dp),
    )
}

/**
 * Draws one square, rounded, clickable tile; the thumbnail URL wins over the blur preview, and if
 * neither exists the tile stays empty.
 */
@Composable
private fun KlipyGridCell(item: KlipyItem, isGif: Boolean, onClick: () -> Unit) {
    // Prefers the xs rendition and uses sm only when xs is missing; the URL is null if the chosen
    // rendition has no gif entry.
    val thumbUrl = (item.file.xs ?: item.file.sm)?.gif?.url
    // Decoded once per item id; if there is no preview, or either decode step returns null, the
    // result is null.
    val blurBitmap = remember(item.id) {
        item.blurPreview?.let { MediaUtils.decodeDataUri(it) }?.let { MediaUtils.bytesToImageBitmap(it) }
    }
    // Spoken label for the tile; falls back to the media kind when the title is blank.
    val thumbLabel = item.title.trim().ifBlank {
        if (isGif) Loc.a11yGif else Loc.a11ySticker
    }
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .button(thumbLabel, Loc.send),
        contentAlignment = Alignment.TopStart,
    ) {
        // The first matching branch wins, so the blur preview shows only when there is no
        // thumbnail URL.
        when {
            thumbUrl != null -> AsyncImage(
                model = thumbUrl,
                contentDescription = item.title,
                imageLoader = EvbevanCore.klipyImageLoader,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            blurBitmap != null -> Image(
                bitmap = blurBitmap,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // The watermark is overlaid only when the GIF tab is active, at the tile's bottom-end
        // corner.
        if (isGif) {
            Image(painterResource(R.drawable.klipy_watermark),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(3.dp)
                    .height(12.dp),
                alpha = 0.85f)
        }
    }
}
