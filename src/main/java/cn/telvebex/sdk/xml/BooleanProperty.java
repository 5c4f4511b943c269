/*
 * Field handler that parses text into a boolean and writes it back as "true" or "false";
 * subclasses supply only the getter and setter.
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
public abstract class BooleanProperty extends FieldHandler {
    @Override
    public final void readFromString(ParsedNode node, String value) {
        // parseBoolean ignores case and never throws: "TRUE" gives true, while null, "" or "1"
        // give false.
        this.setBoolean(node, Boolean.parseBoolean(value));
    }

    @Override
    public final void readFromParser(ParsedNode node, XmlPullParser parser) throws IOException, XmlPullParserException {
        // nextText reads the element's text and leaves the parser on its end tag.
        this.setBoolean(node, Boolean.parseBoolean(parser.nextText()));
    }

    @Override
    public final void writeTo(ParsedNode node, XmlSerializer serializer) throws IOException {
        serializer.text(String.valueOf(this.getBoolean(node)));
    }

    public abstract void setBoolean(ParsedNode node, boolean value);

    public abstract boolean getBoolean(ParsedNode node);
}
