/*
 * Shared Compose pieces for the UI layer: text for seed-phrase problems, a stable colour per peer
 * id, the logo, round avatars, a PRO badge and a fingerprint chip. Each composable builds its own
 * look from its arguments and the current MaterialTheme colours. Only the avatars and the peer
 * colour keep remembered state, keyed on their input, so work is redone only when that input
 * changes. The badge and the chip build a spoken label that differs from their visible text.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evbevan.app.Loc
import com.evbevan.app.R
import com.evbevan.app.media.MediaUtils
import com.evbevan.app.wallet.WalletEngine

/** Readable text for a problem found in the seed phrase. */
internal fun seedProblemText(p: WalletEngine.SeedProblem): String = when (p) {
    is WalletEngine.SeedProblem.BadCount -> Loc.walletSeedBadCount(p.n)
    is WalletEngine.SeedProblem.UnknownWord -> {
        val base = Loc.walletSeedUnknownWord(p.word)
        // Each suggestion is wrapped in «» and joined with " / ", so ["abandon", "about"] adds
        // «abandon» / «about» after one space; with no suggestions only the base message is
        // returned.
        if (p.suggestions.isEmpty()) base
        else base + " " + Loc.walletSeedSuggest(p.suggestions.joinToString(" / ") { "«$it»" })
    }
    // BadChecksum carries no data, so it is matched by equality rather than with an is check.
    WalletEngine.SeedProblem.BadChecksum -> Loc.walletSeedBadChecksum
}

@Composable
internal fun colorForPeer(peerId: String): Color {
    // Recomputed only when peerId changes; the same id always yields the same hue.
    val hue = remember(peerId) {
        var h = 0
        // A 31-multiplier rolling hash, masked to stay non-negative so the modulo gives 0..359.
        // For "AB": 65*31+66 = 2081, and 2081 % 360 = 281.
        for (ch in peerId) h = (h * 31 + ch.code) and 0x7fffffff
        (h % 360).toFloat()
    }
    // The dark theme gets lower saturation and higher brightness than the light theme for the same
    // hue.
    return if (LocalDarkTheme.current) Color.hsv(hue, 0.55f, 0.85f) else Color.hsv(hue, 0.70f, 0.55f)
}

@Composable
internal fun EvbevanLogo(size: Dp = 64.dp) {
    Image(
        painter = painterResource(R.drawable.ic_evbevan_logo),
        contentDescription = "Dicra",
        modifier = Modifier.size(size),
    )
}

@Composable
internal fun AvatarCircle(base64: String?, name: String, size: Dp = 46.dp) {
    // Decoding runs only when base64 changes; a null result from the decoder selects the
    // initial-letter fallback below.
    val bmp = remember(base64) { MediaUtils.base64ToImageBitmap(base64) }
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.primaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        if (bmp != null) {
            Image(bitmap = bmp, contentDescription = null, modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop)
        } else {
            // Shows the first character of name, uppercased; an empty name gives empty text.
            Text(name.take(1).uppercase(), modifier = Modifier.silent(),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
internal fun GroupAvatar(base64: String?, size: Dp = 46.dp) {
    // Same remembered decode as AvatarCircle, keyed on base64.
    val bmp = remember(base64) { MediaUtils.base64ToImageBitmap(base64) }
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.primaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        if (bmp != null) {
            Image(bitmap = bmp, contentDescription = null, modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop)
        } else {
            // A fixed group emoji stands in when there is no decoded picture.
            Text("👥", modifier = Modifier.silent())
        }
    }
}

// Green of the PRO badge's underline.
private val ProGreen = Color(0xFF2ECC71)

/** "PRO" badge in monospace with a green underline. If [enabled] is false it is
 *  dimmed (low alpha); when switched on it turns crisp at its normal brightness. */
@Composable
internal fun ProBadge(enabled: Boolean, modifier: Modifier = Modifier) {
    // One alpha is used for both the text and the underline, so they dim and brighten together.
    val a = if (enabled) 1f else 0.38f
    Text(
        "PRO",
        modifier = modifier
            .describeState(if (enabled) Loc.a11yProOn else Loc.a11yProOff)
            .padding(start = 6.dp, bottom = 1.dp)
            .drawBehind {
                val strokePx = 2.dp.toPx()
                // The stroke is centred on y, so half its width sits above the bottom edge. With a
                // height of 20px and a stroke of 4px, y is 18 and the line covers 16..20, fully
                // inside the bounds.
                val y = size.height - strokePx / 2f
                drawLine(ProGreen.copy(alpha = a), Offset(0f, y), Offset(size.width, y), strokePx)
            },
        color = Color.White.copy(alpha = a),
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Monospace,
        letterSpacing = 2.sp,
    )
}

/** Shows the first 5 blocks of the fingerprint; for screen readers it spells it out in groups of 4.
 *  @param fingerprint security fingerprint in space-separated blocks
 *  @param verified whether the contact has already been verified */
@Composable
internal fun FingerprintChip(fingerprint: String, verified: Boolean, modifier: Modifier = Modifier) {
    // Splits on single spaces and keeps at most five pieces; shorter fingerprints are kept whole,
    // and doubled spaces create empty pieces that count toward the five.
    val grouped = fingerprint.split(" ").take(5).joinToString(" ")
    Row(
        modifier = modifier
            .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .speakAsOne(
                (if (verified) Loc.a11yVerified else Loc.a11yUnverified) + ". " +
                    Loc.a11yFingerprint + ": " + spellOut(grouped.replace(" ", ""), 4),
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no description of its own; the verification state is carried in the row's
        // spoken label built above.
        Icon(
            if (verified) Icons.Filled.CheckCircle else Icons.Filled.Lock,
            null,
            Modifier.size(14.dp),
            tint = if (verified) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Fixed 6dp gap between the icon and the fingerprint text.
        Spacer(Modifier.width(6.dp))
        Text(
            grouped,
            style = MaterialTheme.typography.labelSmall.copy(fontFamily = FontFamily.Monospace),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
