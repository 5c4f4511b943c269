package cn.zaldelor.script.core;

/**
 * Marker for an object that hosts scripts.
 */
public interface ScriptHost {
}
