/*
 * Contract for a handler of one scalar value: set it from a plain string or from the text of the
 * parser's current element, and write it as element text.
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
public abstract class FieldHandler extends NodeHandler {
    public abstract void readFromString(ParsedNode node, String value);

    public abstract void readFromParser(ParsedNode node, XmlPullParser parser) throws IOException, XmlPullParserException;

    public abstract void writeTo(ParsedNode node, XmlSerializer serializer) throws IOException;
}
