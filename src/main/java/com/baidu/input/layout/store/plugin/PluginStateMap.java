/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.baidu.input.layout.store.plugin;

class PluginStateMap {
}
