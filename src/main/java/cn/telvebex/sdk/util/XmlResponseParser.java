/*
 * Builds ParsedNode objects from an XML pull-parser stream. parseDocument looks up an ElementSpec
 * for the root tag through ParsedNode.descriptorByName. parseElement then dispatches each
 * lower-cased tag or attribute name to a handler from that spec: field handlers read a value,
 * nested handlers recurse, and list handlers collect items through parseChildList and
 * parseElementTree. All methods share one parser cursor, and each returns on the end tag matching
 * the name it started on.
 */
package cn.telvebex.sdk.util;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import cn.telvebex.sdk.xml.FieldHandler;
import cn.telvebex.sdk.xml.ListHandler;
import cn.telvebex.sdk.xml.NestedHandler;
import cn.telvebex.sdk.xml.NodeHandler;
import cn.telvebex.sdk.model.ElementSpec;
import cn.telvebex.sdk.model.ParsedNode;

/**
 * 功能描述 对XML数据进行解析
 * 
 */
public final class XmlResponseParser
{

	private XmlPullParser parser;

	public XmlResponseParser(XmlPullParser parser)
	{
		this.parser = parser;
	}

	private ParsedNode parseElement(ElementSpec s) throws IOException, XmlPullParserException
	{
		ParsedNode o = s.createNode();
		String toplevelName = parser.getName();
		if (!TextUtils.isEmpty(toplevelName))
		{
			toplevelName = toplevelName.toLowerCase();
		}
		// 2 is START_TAG: for a consumercodelist root the cursor stays on the opening tag, so its
		// own attributes and handler are processed; any other element skips its opening tag first,
		// so its attributes are not read.
		int eventType = 2;
		if (!toplevelName.equalsIgnoreCase("consumercodelist"))
		{
			eventType = parser.next();
		}
		String tag = null;
		for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
		{
			switch (eventType)
			{
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				if (!TextUtils.isEmpty(tag))
				{
					tag = tag.toLowerCase();
				}
				if (parser.getAttributeCount() > 0)
				{
					for (int index = 0; index < parser.getAttributeCount(); index++)
					{
						String attrribName = parser.getAttributeName(index);
						if (!TextUtils.isEmpty(attrribName))
						{
							attrribName = attrribName.toLowerCase();
						}
						// Handlers are keyed by lower-cased name; a handler found for an attribute
						// must be a FieldHandler or the cast throws, and unmatched attributes are
						// ignored.
						NodeHandler attribHandler = (NodeHandler) s.getHandlers().get(attrribName);
						if (attribHandler != null)
						{
							((FieldHandler) attribHandler).readFromString(o, parser.getAttributeValue(index));
						}
					}
				}
				// A tag with no handler is skipped, but the loop still visits its children, so a
				// matching child name deeper down is read into this same node.
				NodeHandler h = (NodeHandler) s.getHandlers().get(tag);
				if (h instanceof FieldHandler)
				{
					((FieldHandler) h).readFromParser(o, parser);
				} else if (h instanceof NestedHandler)
				{
					NestedHandler nh = (NestedHandler) h;
					// An unknown nested class name leaves the field unset, and the loop then walks
					// that element's children as for an unhandled tag.
					ElementSpec s2 = ParsedNode.descriptorByName(nh.getClassName());
					if (s2 != null)
					{
						nh.setNested(o, parseElement(s2));
					} else
					{
						String tempStr = new StringBuilder().append("unknown ").append(nh.getClassName()).toString();
					}

				} else if (h instanceof ListHandler)
				{
					((ListHandler) h).setList(o, parseChildList());
				}
				break;
			case XmlPullParser.END_TAG:
				// Returns on the end tag whose name matches this element's, leaving the cursor
				// there for the caller.
				if (toplevelName.equalsIgnoreCase(parser.getName()))
				{
					return o;
				}
			}
		}

		return o;
	}

	private ParsedNode parseElementTree(ElementSpec s) throws IOException, XmlPullParserException
	{
		ParsedNode o = s.createNode();
		String toplevelName = parser.getName();
		if (!TextUtils.isEmpty(toplevelName))
		{
			toplevelName = toplevelName.toLowerCase();
		}
		// Unlike parseElement it starts at the current event, so a list item's own start tag,
		// attributes and handler are processed.
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_TAG:
				String s2 = parser.getName();
				if (!TextUtils.isEmpty(s2))
				{
					s2 = s2.toLowerCase();
				}
				if (parser.getAttributeCount() > 0)
				{
					for (int index = 0; index < parser.getAttributeCount(); index++)
					{
						String attributeName = parser.getAttributeName(index);
						if (!TextUtils.isEmpty(attributeName))
						{
							attributeName = attributeName.toLowerCase();
						}
						NodeHandler attribHandler = (NodeHandler) s.getHandlers().get(attributeName);
						if (attribHandler != null)
						{
							((FieldHandler) attribHandler).readFromString(o, parser.getAttributeValue(index));
						}
					}
				}
				NodeHandler h = (NodeHandler) s.getHandlers().get(s2);
				if (h != null)
				{
					if (h instanceof FieldHandler)
					{
						((FieldHandler) h).readFromParser(o, parser);
					} else if (h instanceof NestedHandler)
					{
						NestedHandler nh = (NestedHandler) h;
						ElementSpec s3 = ParsedNode.descriptorByName(nh.getClassName());
						if (s3 != null)
						{
							nh.setNested(o, parseElement(s3));
						} else
						{
							String tempStr = new StringBuilder().append("unknown ").append(nh.getClassName()).toString();
						}
					} else if (h instanceof ListHandler)
					{
						((ListHandler) h).setList(o, parseChildList());
					} else
					{
						// skip one event; the loop below advances again
						parser.next();
					}
				}
				break;

			case XmlPullParser.END_TAG:
				if (toplevelName.equalsIgnoreCase(parser.getName()))
				{
					return o;
				}
				break;
			}
			eventType = parser.next();
		}

		return o;
	}

	private ArrayList parseChildList() throws IOException, XmlPullParserException
	{
		ArrayList list = new ArrayList();

		// The container's name, taken while the cursor is on its start tag, marks where the list
		// ends.
		String toplevelName = parser.getName();
		if (!TextUtils.isEmpty(toplevelName))
		{
			toplevelName = toplevelName.toLowerCase();
		}

		oloop:
		// label for outer loop: this is a Java feature
		while (true)
		{
			// Each item call returns on its own end tag, so next moves on to the following
			// sibling; a container holding two known item elements yields two entries.
			int eventType = parser.next();
			switch (eventType)
			{
			case XmlPullParser.START_TAG:
				String s2 = parser.getName();
				// Item classes are looked up by the tag name as written, not lower-cased; an
				// unknown item tag aborts the whole parse, and parseResponse turns that into null.
				ElementSpec s = ParsedNode.descriptorByName(s2);
				if (s == null)
				{
					throw new XmlPullParserException("Don't know class '" + s2 + "'.");
				}
				Object o = parseElementTree(s);

				list.add(o);

				break;
			case XmlPullParser.END_TAG:
				if (toplevelName.equalsIgnoreCase(parser.getName()))
				{
					break oloop;
				}

				break;

			case XmlPullParser.END_DOCUMENT:
				break oloop;
			}
		}
		return list;
	}

	public final Object parseDocument() throws IOException, XmlPullParserException
	{
		Object result = null;
		// Starts from the current event and stops at END_DOCUMENT; with no elements the result
		// stays null.
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				ElementSpec s = ParsedNode.descriptorByName(name);
				if (s != null)
				{
					// parseElement consumes through the root's end tag; any later top-level start
					// tag would replace this result.
					result = parseElement(s);
				} else
				{
					throw new XmlPullParserException("Unknown toplevel class '" + name + "'.");
				}
				break;
			}
			eventType = parser.next();
		}
		return result;
	}

}
