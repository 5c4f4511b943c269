/*
 * Field handler for an int, parsed with Integer.parseInt and written as a decimal string.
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
public abstract class IntProperty extends FieldHandler {
    @Override
    public final void readFromString(ParsedNode node, String value) {
        // Throws NumberFormatException on null, blank, non-decimal or out-of-range text such as
        // "2147483648"; surrounding spaces are not trimmed.
        this.setInt(node, Integer.parseInt(value));
    }

    @Override
    public final void readFromParser(ParsedNode node, XmlPullParser parser) throws IOException, XmlPullParserException {
        // The element text follows the same rules, so it must hold only the number.
        this.setInt(node, Integer.parseInt(parser.nextText()));
    }

    @Override
    public final void writeTo(ParsedNode node, XmlSerializer serializer) throws IOException {
        serializer.text(String.valueOf(this.getInt(node)));
    }

    public abstract void setInt(ParsedNode node, int value);

    public abstract int getInt(ParsedNode node);
}
