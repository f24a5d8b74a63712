package voss.configurator.document;

/**
 * Marker for documents that hold device knowledge.
 */
public interface DeviceKnowledge
{

}
