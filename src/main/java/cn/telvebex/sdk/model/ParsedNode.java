/*
 * Base for XML-mapped models. A static registry maps each model class, and its element name, to an
 * ElementSpec whose handlers map child element names to field, list or nested handlers. toXml
 * walks that spec recursively and writes each handler's value inside an element named by its key.
 * The static initializer fills the registry, so the Result and ExceptionModel specs are present
 * once this class is loaded.
 */
package cn.telvebex.sdk.model;

import android.text.TextUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import cn.telvebex.sdk.xml.FieldHandler;
import cn.telvebex.sdk.xml.ListHandler;
import cn.telvebex.sdk.xml.NestedHandler;
import cn.telvebex.sdk.xml.NodeHandler;
import cn.telvebex.sdk.response.Result;

/**
 * Xml解析工具
 */
public abstract class ParsedNode {
    /**
     * Keyed by model Class; both maps are static and used without locking.
     */
    private static HashMap descriptorsByClass = new HashMap();
    /**
     * Keyed by the element name exactly as the spec reports it.
     */
    private static HashMap descriptorsByName = new HashMap();

    public static ElementSpec descriptorFor(Class clazz) {
        return (ElementSpec)descriptorsByClass.get(clazz);
    }

    /**
     * Non-empty names are lower-cased before lookup, so a spec registered under "Response" can't
     * be found this way; null and "" pass through unchanged.
     */
    public static ElementSpec descriptorByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            name = name.toLowerCase();
        }

        return (ElementSpec)descriptorsByName.get(name);
    }

    /**
     * A later spec for the same class or name replaces the earlier one; a spec with a null name
     * can only be found by class.
     */
    public static void register(ElementSpec spec) {
        descriptorsByClass.put(spec.clazz, spec);
        if (spec.getName() != null) {
            descriptorsByName.put(spec.getName(), spec);
        }

    }

    /**
     * This object's runtime class must be registered, or spec is null and getName throws
     * NullPointerException.
     */
    private void writeXml(XmlSerializer serializer) throws IOException {
        ElementSpec spec = descriptorFor(this.getClass());
        serializer.startTag("", spec.getName());
        Iterator entries = spec.getHandlers().entrySet().iterator();

        while(entries.hasNext()) {
            Map.Entry entry = (Map.Entry)entries.next();
            // Each handler key gets its own wrapper element, even when no value is written inside
            // it.
            serializer.startTag("", (String)entry.getKey());
            NodeHandler handler = (NodeHandler)entry.getValue();
            if (handler instanceof FieldHandler) {
                ((FieldHandler)handler).writeTo(this, serializer);
            } else if (handler instanceof ListHandler) {
                ListHandler listHandler = (ListHandler)handler;
                List list = listHandler.getList(this);
                if (list != null) {
                    ElementSpec elementSpec = descriptorFor(listHandler.getElementClass());
                    // The list wrapper is named after the item spec plus "s"; for example, items
                    // whose spec is "exception" go inside "exceptions".
                    serializer.startTag("", elementSpec.getName() + "s");
                    Iterator items = list.iterator();

                    while(items.hasNext()) {
                        ((ParsedNode)items.next()).writeXml(serializer);
                    }

                    serializer.endTag("", elementSpec.getName() + "s");
                }
            } else if (handler instanceof NestedHandler) {
                // getNested takes no node argument, so the handler itself supplies the child
                // object.
                ParsedNode nested = ((NestedHandler)handler).getNested();
                if (nested != null) {
                    nested.writeXml(serializer);
                }
            }

            serializer.endTag("", (String)entry.getKey());
        }

        serializer.endTag("", spec.getName());
    }

    public final String toXml() {
        StringWriter writer = new StringWriter();

        try {
            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(writer);
            // One document around the whole tree; child nodes write only their elements.
            serializer.startDocument("utf-8", true);
            this.writeXml(serializer);
            serializer.endDocument();
            return writer.toString();
        } catch (IOException e) {
        } catch (XmlPullParserException e) {
        }

        // Reached only when creating the serializer or writing failed; callers must treat null as
        // failure.
        return null;
    }

    static {
        // These run once, when the class initializes, before any lookup can happen.
        register(new ClassDescriptor(ParsedNode.class));
        register(Result.getDescriptor());
        register(ExceptionModel.getDescriptor());
    }
}
