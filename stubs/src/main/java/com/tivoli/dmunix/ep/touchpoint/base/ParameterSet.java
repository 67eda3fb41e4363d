// Stand-in for the monitoring engine: the named string parameters it hands a collector.
package com.tivoli.dmunix.ep.touchpoint.base;

import java.util.Properties;

public class ParameterSet extends Properties {
}
