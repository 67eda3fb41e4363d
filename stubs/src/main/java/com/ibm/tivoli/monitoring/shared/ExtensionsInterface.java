// Stand-in for the monitoring engine: a collector's optional extensions.
package com.ibm.tivoli.monitoring.shared;

public interface ExtensionsInterface {
}
