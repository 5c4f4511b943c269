package lib.collection;

import java.util.LinkedHashMap;

/**
 * The game's one map. It keeps insertion order, so hotspot hit tests and saved rows run in the
 * order the entries were put.
 */
public class JEMap<K, V> extends LinkedHashMap<K, V> {
}
