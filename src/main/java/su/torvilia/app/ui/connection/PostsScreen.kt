/*
 * Renders a provider's posts screen in Compose: a header row, then a spinner, an empty message or
 * one card per post, driven entirely by PostsUiState. Each card shows the title, a date cut down
 * to its leading day part, the HTML body and, for unread posts, a read button that reports the
 * post id through onRead. The body HTML first goes through preserveNewlines, which turns source
 * line breaks into <br> tags, then through HtmlCompat, and htmlToSpannable then swaps bold spans
 * for the bold font and colour and turns links into ClickableSpans that call openUrl. readIds
 * decides which posts count as unread, and readingId marks the one card whose button is busy.
 */
package su.torvilia.app.ui.connection

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.ScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat

import su.torvilia.app.R
import su.torvilia.app.domain.model.Post
import su.torvilia.app.domain.model.PostsUiState
import su.torvilia.app.domain.model.Provider
import su.torvilia.app.ui.components.ProviderAvatar
import su.torvilia.app.ui.connection.components.EmptyState
import su.torvilia.app.ui.i18n.t
import su.torvilia.app.ui.theme.XbitColors
import su.torvilia.app.ui.theme.XbitShapes
import su.torvilia.app.ui.theme.boldStyle
import su.torvilia.app.ui.theme.mediumStyle
import su.torvilia.app.util.openUrl

/**
 * Экран постов провайдера: список постов с отметкой «прочтено».
 */
@Composable
fun PostsScreen(
    provider: Provider?,
    state: PostsUiState,
    onBack: () -> Unit,
    onRead: (String) -> Unit,
    scrollState: ScrollState
) {
    // The spinner shows only while a request is pending and nothing has loaded yet, so posts that
    // are already loaded stay visible during a refresh.
    val loading = state.pending && state.posts.isEmpty()
    // Empty means no posts with nothing pending, which is the state after a finished load that
    // returned no posts.
    val empty = !loading && state.posts.isEmpty()

    Column(
        Modifier.fillMaxSize().verticalScroll(scrollState).padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = t("common.back"),
                    tint = XbitColors.text
                )
            }
            if (provider != null) {
                ProviderAvatar(provider, Modifier.padding(start = 10.dp), 48.dp)
            }
            // weight(1f) gives the title the rest of the row, and its start padding drops to 4dp
            // when no avatar sits between it and the back button.
            Text(
                text = t("posts.title"),
                style = boldStyle(18.sp, XbitColors.text),
                modifier = Modifier.weight(1f).padding(start = if (provider != null) 10.dp else 4.dp)
            )
        }

        when {
            loading -> EmptyState(t("posts.loading"), spinner = true)
            empty -> EmptyState(t("posts.empty"), spinner = false)
            else -> Column(
                Modifier.fillMaxWidth().padding(top = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // busy also requires a non-empty readingId, so an idle empty readingId never
                // matches a post whose id is empty.
                state.posts.forEach { post ->
                    PostCard(
                        post = post,
                        unread = post.id !in state.readIds,
                        busy = state.readingId.isNotEmpty() && state.readingId == post.id,
                        onRead = { onRead(post.id) }
                    )
                }
            }
        }
    }
}

@Composable
private fun PostCard(post: Post, unread: Boolean, busy: Boolean, onRead: () -> Unit) {
    // If publishedAt does not start with a date, this is an empty string and the date text is left
    // out.
    val published = publishedLabel(post.publishedAt)
    Column(
        Modifier
            .fillMaxWidth()
            .background(if (unread) XbitColors.successBg else XbitColors.surface, XbitShapes.md)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(post.title, style = boldStyle(color = XbitColors.text), modifier = Modifier.weight(1f))
            if (published.isNotEmpty()) {
                // softWrap = false keeps the date on one line, and the weighted title wraps
                // instead.
                Text(published, softWrap = false, style = mediumStyle(13.sp, XbitColors.textDim))
            }
        }
        if (post.body.isNotEmpty()) {
            PostBody(post.body)
        }
        if (unread) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // While busy, the button is dimmed to 60% opacity and its clicks are disabled, so
                // the same post cannot be sent to onRead twice before the state changes.
                Text(
                    text = t("posts.read"),
                    modifier = Modifier
                        .alpha(if (busy) 0.6f else 1f)
                        .clip(XbitShapes.sm)
                        .background(XbitColors.successBtnBg)
                        .clickable(enabled = !busy, onClick = onRead)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    style = mediumStyle(13.sp, XbitColors.success)
                )
            }
        }
    }
}

/** Тело поста — HTML с жирным Montserrat (<b>/<strong>) и кликабельными ссылками. */
@Composable
private fun PostBody(html: String) {
    // The colours are read during composition and converted to ARGB ints because TextView takes
    // Int colours; both view lambdas then use these values.
    val textColor = XbitColors.textDim.toArgb()
    val boldColor = XbitColors.text.toArgb()
    val linkColor = XbitColors.success.toArgb()
    // factory builds the TextView once with its fixed settings, and update runs again on
    // recomposition to reapply the colours and rebuild the spanned text from the current html.
    AndroidView(
        modifier = Modifier.fillMaxWidth(),
        factory = { ctx ->
            TextView(ctx).apply {
                setTextColor(textColor)
                setLinkTextColor(linkColor)
                textSize = 14f
                typeface = ResourcesCompat.getFont(ctx, R.font.montserrat_medium)
                // Without LinkMovementMethod, touches on the text would never reach the onClick of
                // the ClickableSpans that htmlToSpannable adds.
                movementMethod = LinkMovementMethod.getInstance()
                linksClickable = true
                setLineSpacing(0f, 1.2f)
            }
        },
        update = { tv ->
            tv.setTextColor(textColor)
            tv.setLinkTextColor(linkColor)
            tv.text = htmlToSpannable(
                html = html,
                boldTypeface = ResourcesCompat.getFont(tv.context, R.font.montserrat_bold),
                boldColor = boldColor,
                linkColor = linkColor,
                onLink = { url -> tv.context.openUrl(url) }
            )
        }
    )
}

/** «YYYY-MM-DD hh:mm:ss …» → «YYYY-MM-DD». */
private fun publishedLabel(value: String): String =
    PublishedDate.find(value.trim())?.groupValues?.getOrNull(1).orEmpty()

/**
 * The pattern is anchored at the start and captures four digits, a dash, two digits, a dash and
 * two digits as group 1; input that does not begin this way gives null, so publishedLabel returns
 * an empty string.
 */
private val PublishedDate = Regex("""^(\d{4}-\d{2}-\d{2})""")

/**
 * preserveNewlines keeps a line break that sits between two tags only when both tag names are in
 * this set.
 */
private val InlineTags = setOf(
    "a", "b", "big", "cite", "code", "del", "dfn", "em", "font", "i", "img",
    "ins", "kbd", "mark", "q", "s", "samp", "small", "span", "strike",
    "strong", "sub", "sup", "tt", "u", "var"
)

/**
 * HTML поста → Spanned:
 * - <b>/<strong> → шрифт boldTypeface (если есть) и цвет boldColor;
 * - <a href> → кликабельные подчёркнутые ссылки цвета linkColor.
 * Переводы строки исходника сохраняются (см. preserveNewlines).
 */
private fun htmlToSpannable(
    html: String,
    boldTypeface: Typeface?,
    boldColor: Int,
    linkColor: Int,
    onLink: (String) -> Unit
): CharSequence {
    // FROM_HTML_MODE_COMPACT separates block elements with single newlines, and the result is
    // copied into a SpannableStringBuilder so its spans can be removed and replaced.
    val src = SpannableStringBuilder(HtmlCompat.fromHtml(preserveNewlines(html), HtmlCompat.FROM_HTML_MODE_COMPACT))
    // Убираем завершающие переводы строки.
    while (src.isNotEmpty() && src[src.length - 1] == '\n') src.delete(src.length - 1, src.length)
    // Only BOLD and BOLD_ITALIC StyleSpans are handled here, and spans that are only italic are
    // left unchanged.
    src.getSpans(0, src.length, StyleSpan::class.java).forEach { span ->
        if (span.style != Typeface.BOLD && span.style != Typeface.BOLD_ITALIC) return@forEach
        val start = src.getSpanStart(span)
        val end = src.getSpanEnd(span)
        val flags = src.getSpanFlags(span)
        // Without a bold typeface, the original StyleSpan stays in place, so the text is still
        // drawn bold and only gets the bold colour.
        if (boldTypeface != null) {
            src.removeSpan(span)
            // Removing a BOLD_ITALIC span would also lose the slant, so a plain ITALIC span is
            // added back over the same range.
            if (span.style == Typeface.BOLD_ITALIC) src.setSpan(StyleSpan(Typeface.ITALIC), start, end, flags)
            src.setSpan(PostTypefaceSpan(boldTypeface), start, end, flags)
        }
        // The colour span gets the original flags, so it behaves at the range edges the way the
        // replaced span did.
        src.setSpan(ForegroundColorSpan(boldColor), start, end, flags)
    }
    // getSpans returns an array taken before the loop, so removing and adding spans inside it does
    // not affect the iteration.
    src.getSpans(0, src.length, URLSpan::class.java).forEach { span ->
        val start = src.getSpanStart(span)
        val end = src.getSpanEnd(span)
        val flags = src.getSpanFlags(span)
        // The url is read before the span is removed and is captured by the click handler.
        val url = span.url
        src.removeSpan(span)
        src.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) = onLink(url)
                // Setting the colour and underline here makes links use linkColor instead of the
                // TextView's default link styling.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = linkColor
                    ds.isUnderlineText = true
                }
            },
            start, end, flags
        )
    }
    return src
}

/**
 * Заменяет переводы строки на `<br>`, чтобы они пережили разбор HTML.
 * Переводы строки между тегами (`>` … `<`) отбрасываются, если это
 * не пара inline-тегов.
 */
private fun preserveNewlines(source: String): String {
    // CRLF pairs and lone CRs become single '\n' characters, so each line break is counted exactly
    // once.
    val input = source.replace("\r\n", "\n").replace('\r', '\n')
    val out = StringBuilder(input.length)
    var i = 0
    while (i < input.length) {
        val c = input[i]
        if (c != '\n') {
            out.append(c)
            i++
            continue
        }
        // The character before a run of newlines is read from the output built so far, and the one
        // after it from the input where the run ends.
        val prevChar = out.lastOrNull()
        var j = i + 1
        // j moves past the whole run of consecutive newlines, so j - i is the number of breaks in
        // that run.
        while (j < input.length && input[j] == '\n') j++
        val nextChar = input.getOrNull(j)
        val betweenTags = prevChar == '>' && nextChar == '<'
        // Между блочными тегами перевод строки не нужен; между inline-тегами он становится <br>.
        if (!betweenTags || inlinePair(out, input, j)) {
            // Each newline becomes one <br>, so blank lines survive: "a\n\nb" becomes
            // "a<br><br>b", while "</p>\n<p>" loses its break because p is not in InlineTags, and
            // "</b>\n<i>" becomes "</b><br><i>".
            repeat(j - i) { out.append("<br>") }
        }
        i = j
    }
    return out.toString()
}

/**
 * The earlier tag is taken from the emitted output and the following tag from the source at the
 * first character after the newlines.
 */
private fun inlinePair(html: StringBuilder, source: String, nextIndex: Int): Boolean {
    val previous = tagNameBefore(html)
    val following = tagNameAt(source, nextIndex)
    return previous.isNotEmpty() && previous in InlineTags && following in InlineTags
}

/**
 * The output must end with '>' and hold at least two characters; the scan goes back to the nearest
 * '<', and a '>' found first means the text does not end in a single tag, so the result is empty;
 * for "…</b>" it gives "b".
 */
private fun tagNameBefore(html: StringBuilder): String {
    var i = html.length - 1
    if (i < 1 || html[i] != '>') return ""
    i -= 1
    while (i >= 0 && html[i] != '<') {
        if (html[i] == '>') return ""
        i--
    }
    return if (i < 0) "" else tagNameAt(html, i)
}

/**
 * A leading '/' is skipped so closing tags give the same name as opening ones; the name is the run
 * of letters and digits, lowercased, so "<BR/>" gives "br" and "<!--" gives an empty string.
 */
private fun tagNameAt(html: CharSequence, start: Int): String {
    if (start >= html.length || html[start] != '<') return ""
    var i = start + 1
    if (i < html.length && html[i] == '/') i = start + 2
    val nameStart = i
    while (i < html.length && html[i].isLetterOrDigit()) i++
    if (i == nameStart) return ""
    return html.subSequence(nameStart, i).toString().lowercase()
}
