/*
 * Tells a config repository service over SOAP that a node was disconnected, passing the node's
 * document to its update check. The endpoint comes from the configRepository.uri system property,
 * read on each call; if the property is unset, the event is only logged as a warning. Each
 * notification runs on a new thread, so the caller never waits on the remote call, and a failure
 * there is only logged.
 */
package voss.configurator.accessmanagement;

import java.io.IOException;

import javax.xml.rpc.ServiceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.configversioning.ConfigDiscoveryException;
import voss.configurator.configversioning.ConfigRepository;
import voss.configurator.configversioning.ConfigRepositoryServiceLocator;
import voss.configurator.configversioning.ConfigRepositorySoapBindingStub;
import voss.configurator.document.DocumentException;
import voss.configurator.document.Node;

/**
 * ConfigRepositoryに対するクライアント
 * 
 * ConfigRepositoryに通知する
 */
public class ConfigRepositoryClient {
	private static final Log log_ = LogFactory
			.getLog(ConfigRepositoryClient.class);

	public static void sendDisconnectEvent(Node node) {
		// Read per call, so a property set later takes effect at the next disconnect.
		String observerUri = System.getProperty("configRepository.uri");
		if(observerUri != null){
			log_.debug("notify configRepository.uri:"+observerUri);
			DisconnectEventNotifierThread thread = new DisconnectEventNotifierThread(
					observerUri, node);
			// The thread is not marked daemon, so a notification still in progress can keep the
			// JVM running until it ends.
			thread.start();
		}else{
			log_.warn("configRepository.uri is not defined");
		}
	}

	private static class DisconnectEventNotifierThread extends Thread {

		private final String observerUri;
		private final Node node;

		public DisconnectEventNotifierThread(String observerUri, Node node) {
			this.observerUri = observerUri;
			this.node = node;
		}

		@Override
		public void run() {
			try {
				notifyEventBySoap(observerUri, node);
			} catch (Throwable e) {
				log_.error("configRepository notify failed", e);
			}
		}
		
		/*
		 * 切断イベントをConfigRepositoryに通知する。
		 */
		private void notifyEventBySoap(String observerUri, Node node)
				throws IOException, ServiceException, DocumentException,
				ConfigDiscoveryException {
			ConfigRepositoryServiceLocator serviceLocator = new ConfigRepositoryServiceLocator();
			// Points the locator at the configured URI instead of its default address.
			serviceLocator.setConfigRepositoryEndpointAddress(observerUri);
			ConfigRepository repoitory = (ConfigRepositorySoapBindingStub) serviceLocator
					.getConfigRepository();
			// The repository receives the node's document to check for a configuration update.
			repoitory.checkConfigUpdate(node.getDocument());
		}
	}

}
