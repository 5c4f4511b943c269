/*
 * Field handler for text values that copies element text into the model and writes it back,
 * skipping null.
 */
package cn.telvebex.sdk.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import cn.telvebex.sdk.model.ParsedNode;

/**
 * Xml解析工具
 */
public abstract class StringProperty extends FieldHandler {
    @Override
    public final void readFromString(ParsedNode node, String value) {
        // Only this path maps the literal text "null" to an empty string; every other value, null
        // included, is stored as given.
        this.setString(node, "null".equals(value) ? "" : value);
    }

    @Override
    public final void readFromParser(ParsedNode node, XmlPullParser parser) throws IOException, XmlPullParserException {
        // The element text is stored as it is, so "null" here stays the four-letter word.
        this.setString(node, parser.nextText());
    }

    @Override
    public final void writeTo(ParsedNode node, XmlSerializer serializer) throws IOException {
        String text = this.getString(node);
        // A null value writes no text, which leaves the surrounding element empty.
        if (text != null) {
            serializer.text(text);
        }

    }

    public abstract void setString(ParsedNode node, String value);

    public abstract String getString(ParsedNode node);
}
