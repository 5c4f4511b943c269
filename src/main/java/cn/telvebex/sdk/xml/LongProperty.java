/*
 * Field handler for a long, parsed with Long.parseLong and written in decimal.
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
public abstract class LongProperty extends FieldHandler {
    @Override
    public final void readFromString(ParsedNode node, String value) {
        // Null, empty or non-numeric text, or a value beyond 9223372036854775807, throws
        // NumberFormatException; "-5" parses to -5.
        this.setLong(node, Long.parseLong(value));
    }

    @Override
    public final void readFromParser(ParsedNode node, XmlPullParser parser) throws IOException, XmlPullParserException {
        // Whitespace around the number in the element text makes parsing fail.
        this.setLong(node, Long.parseLong(parser.nextText()));
    }

    @Override
    public final void writeTo(ParsedNode node, XmlSerializer serializer) throws IOException {
        serializer.text(String.valueOf(this.getLong(node)));
    }

    public abstract void setLong(ParsedNode node, long value);

    public abstract long getLong(ParsedNode node);
}
