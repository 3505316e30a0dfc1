package cn.com.belterix.clover.common;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

import java.util.Locale;

/**
 * HTML to styled text, like android.text.Html, for the app's rich texts (tweets, notices,
 * questions): the usual inline tags become spans, pictures come from an ImageGetter, and colours
 * are also read from style="color:..." (rgb(...) or #hex, see HtmlColor). The TagHandler sees
 * every tag, opening and closing, with its attributes, after the built-in handling (for img the
 * picture's ImageSpan is already in place), so it can add its own spans.
 */
public class Html {

    /**
     * Supplies the picture for an img tag's src.
     */
    public interface ImageGetter {
        Drawable getDrawable(String source);
    }

    /**
     * Called for every tag, when it opens and when it closes.
     */
    public interface TagHandler {
        void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader, Attributes attributes);
    }

    private static final float[] HEADER_SIZES = {1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f};

    private Html() {
    }

    public static Spanned fromHtml(String source) {
        return fromHtml(source, null, null);
    }

    public static Spanned fromHtml(String source, ImageGetter imageGetter, TagHandler tagHandler) {
        Converter converter = new Converter(imageGetter, tagHandler);
        return converter.convert(source == null ? "" : source);
    }

    private static class Converter {

        private final ImageGetter imageGetter;
        private final TagHandler tagHandler;
        private final SpannableStringBuilder out = new SpannableStringBuilder();

        Converter(ImageGetter imageGetter, TagHandler tagHandler) {
            this.imageGetter = imageGetter;
            this.tagHandler = tagHandler;
        }

        Spanned convert(String source) {
            Element body = Jsoup.parseBodyFragment(source).body();
            for (Node child : body.childNodes()) {
                walk(child);
            }
            return out;
        }

        private void walk(Node node) {
            if (node instanceof TextNode) {
                appendText(((TextNode) node).getWholeText());
                return;
            }
            if (!(node instanceof Element))
                return;
            Element element = (Element) node;
            String tag = element.tagName().toLowerCase(Locale.ROOT);
            int start = out.length();
            handleStartTag(tag, element);
            if (tagHandler != null)
                tagHandler.handleTag(true, tag, out, null, toAttributes(element));
            for (Node child : element.childNodes()) {
                walk(child);
            }
            handleEndTag(tag, element, start);
            if (tagHandler != null)
                tagHandler.handleTag(false, tag, out, null, toAttributes(element));
        }

        /**
         * Appends text with runs of white space collapsed to one space, and no space at the start
         * of a line.
         */
        private void appendText(String text) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == ' ' || c == '\n' || c == '\t' || c == '\r') {
                    char pred;
                    int len = sb.length();
                    if (len == 0) {
                        len = out.length();
                        pred = len == 0 ? '\n' : out.charAt(len - 1);
                    } else {
                        pred = sb.charAt(len - 1);
                    }
                    if (pred != ' ' && pred != '\n')
                        sb.append(' ');
                } else {
                    sb.append(c);
                }
            }
            out.append(sb);
        }

        private void handleStartTag(String tag, Element element) {
            if (tag.equals("br")) {
                out.append('\n');
            } else if (tag.equals("p") || tag.equals("div") || tag.equals("blockquote")
                    || isHeading(tag)) {
                paragraphBreak();
            } else if (tag.equals("img")) {
                startImg(element);
            }
        }

        private void handleEndTag(String tag, Element element, int start) {
            int end = out.length();
            if (tag.equals("p") || tag.equals("div")) {
                paragraphBreak();
            } else if (tag.equals("strong") || tag.equals("b")) {
                setSpan(new StyleSpan(Typeface.BOLD), start, end);
            } else if (tag.equals("em") || tag.equals("cite") || tag.equals("dfn") || tag.equals("i")) {
                setSpan(new StyleSpan(Typeface.ITALIC), start, end);
            } else if (tag.equals("big")) {
                setSpan(new RelativeSizeSpan(1.25f), start, end);
            } else if (tag.equals("small")) {
                setSpan(new RelativeSizeSpan(0.8f), start, end);
            } else if (tag.equals("font")) {
                String color = element.attr("color");
                if (color.length() > 0)
                    setColor(color, start, end);
                String face = element.attr("face");
                if (face.length() > 0)
                    setSpan(new TypefaceSpan(face), start, end);
            } else if (tag.equals("blockquote")) {
                paragraphBreak();
                setSpan(new QuoteSpan(), start, out.length());
            } else if (tag.equals("tt")) {
                setSpan(new TypefaceSpan("monospace"), start, end);
            } else if (tag.equals("a")) {
                String href = element.attr("href");
                if (href.length() > 0)
                    setSpan(new URLSpan(href), start, end);
            } else if (tag.equals("u")) {
                setSpan(new UnderlineSpan(), start, end);
            } else if (tag.equals("sup")) {
                setSpan(new SuperscriptSpan(), start, end);
            } else if (tag.equals("sub")) {
                setSpan(new SubscriptSpan(), start, end);
            } else if (isHeading(tag)) {
                paragraphBreak();
                int level = tag.charAt(1) - '1';
                setSpan(new RelativeSizeSpan(HEADER_SIZES[level]), start, end);
                setSpan(new StyleSpan(Typeface.BOLD), start, end);
            }
            String style = element.attr("style");
            if (style.length() > 0)
                applyStyleColor(style, start, end);
        }

        private static boolean isHeading(String tag) {
            return tag.length() == 2 && tag.charAt(0) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6';
        }

        /**
         * Makes sure the text so far ends with an empty line, unless it is empty.
         */
        private void paragraphBreak() {
            int len = out.length();
            if (len >= 1 && out.charAt(len - 1) == '\n') {
                if (len >= 2 && out.charAt(len - 2) == '\n')
                    return;
                out.append('\n');
                return;
            }
            if (len != 0)
                out.append("\n\n");
        }

        private void startImg(Element element) {
            String src = element.attr("src");
            Drawable d = null;
            if (imageGetter != null)
                d = imageGetter.getDrawable(src);
            if (d == null) {
                // A picture that cannot be had takes no room.
                d = new ColorDrawable(0);
                d.setBounds(0, 0, 0, 0);
            }
            int len = out.length();
            out.append('\uFFFC');
            out.setSpan(new ImageSpan(d, src), len, out.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        private void applyStyleColor(String style, int start, int end) {
            for (String declaration : style.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon < 0)
                    continue;
                String name = declaration.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                if (name.equals("color"))
                    setColor(declaration.substring(colon + 1).trim() + ";", start, end);
            }
        }

        private void setColor(String value, int start, int end) {
            String color = HtmlColor.getHtmlColor(value.endsWith(";") ? value : value + ";");
            if (color.endsWith(";"))
                color = color.substring(0, color.length() - 1).trim();
            if (color.length() == 0 || "0".equals(color))
                return;
            if (color.length() == 4 && color.charAt(0) == '#') {
                // #rgb stands for #rrggbb.
                color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2)
                        + color.charAt(3) + color.charAt(3);
            }
            int c = HtmlColor.convertValueToInt(color, -1);
            if (c != -1)
                setSpan(new ForegroundColorSpan(c | 0xFF000000), start, end);
        }

        private void setSpan(Object span, int start, int end) {
            if (end > start)
                out.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        private static Attributes toAttributes(Element element) {
            AttributesImpl attributes = new AttributesImpl();
            for (Attribute attribute : element.attributes()) {
                attributes.addAttribute("", attribute.getKey(), attribute.getKey(), "CDATA", attribute.getValue());
            }
            return attributes;
        }
    }
}
