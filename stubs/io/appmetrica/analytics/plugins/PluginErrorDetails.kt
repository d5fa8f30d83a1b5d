// Stand-in for the analytics SDK's plug-in error record.
package io.appmetrica.analytics.plugins

class PluginErrorDetails
