package androidx.compose.ui.res

import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import org.xmlpull.v1.XmlPullParser

/** Stand-in for the Android-only vectorResource: reads a res/drawable vector (size, viewport, filled paths). */
@Composable
fun vectorResource(id: Int): ImageVector {
    val res = LocalContext.current.resources
    return remember(id) { parseVector(res, id) }
}

private fun parseVector(res: Resources, id: Int): ImageVector {
    val ns = "http://schemas.android.com/apk/res/android"
    val xml = res.getXml(id)
    var builder: ImageVector.Builder? = null
    while (xml.next() != XmlPullParser.END_DOCUMENT) {
        if (xml.eventType != XmlPullParser.START_TAG) continue
        fun f(name: String) = xml.getAttributeValue(ns, name)?.removeSuffix("dip")?.removeSuffix("dp")?.toFloat() ?: 24f
        when (xml.name) {
            "vector" -> builder = ImageVector.Builder(
                defaultWidth = f("width").dp, defaultHeight = f("height").dp,
                viewportWidth = f("viewportWidth"), viewportHeight = f("viewportHeight"),
            )
            "path" -> {
                val fill = xml.getAttributeIntValue(ns, "fillColor", 0xFF000000.toInt())
                builder?.addPath(addPathNodes(xml.getAttributeValue(ns, "pathData")), fill = SolidColor(Color(fill)))
            }
        }
    }
    return builder!!.build()
}
