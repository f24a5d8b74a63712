package voss.configurator.server;

/**
 * アクセス手段
 */
public interface NodeConnector {
}
