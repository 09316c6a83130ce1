package coil.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import coil.ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Stand-in for Coil's AsyncImage: loads [model] (a URL) through [imageLoader] and draws it once decoded. */
@Composable
fun AsyncImage(
    model: Any?,
    contentDescription: String?,
    imageLoader: ImageLoader,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
) {
    var bmp by remember(model) { mutableStateOf<ImageBitmap?>(null) }
    LaunchedEffect(model) {
        bmp = withContext(Dispatchers.IO) {
            val url = model as? String ?: return@withContext null
            imageLoader.fetch(url)?.let { runCatching { org.jetbrains.skia.Image.makeFromEncoded(it).toComposeImageBitmap() }.getOrNull() }
        }
    }
    val b = bmp
    if (b != null) Image(b, contentDescription, modifier, contentScale = contentScale) else Box(modifier)
}
