/*
 * Answers UI queries for the choices a user may pick: node names, allowed values for operation
 * type, config order and port type, and command syntaxes. Node names and syntaxes are filtered
 * through the user reported by RMIAAAClient, so two users may see different lists from the same
 * data store. A lookup miss yields an empty list rather than an exception.
 */
package voss.configurator.server;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.RMIAAAClient;
import voss.configurator.aaa.User;
import voss.configurator.document.AttributeLimitation;
import voss.configurator.document.CommandSyntaxSet;
import voss.configurator.document.ConfigIdentifier;
import voss.configurator.document.DeviceIdentifier;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.Node;
import voss.configurator.document.StringIdentifier;
import voss.configurator.document.authorization.CommandSyntaxSubject;
import voss.configurator.document.authorization.NodeConnectionSubject;
import voss.configurator.document.table.NotFoundRecordException;
import voss.configurator.remote.RemotePublisherImpl;
import voss.configurator.ui.model.DeviceKnowledgeService;

/**
 * 選択可能なノード名やシンタックスのリストを応答するサービス。
 */
public class DeviceKnowledgeServiceImpl extends RemotePublisherImpl implements DeviceKnowledgeService {
	private static final Log log_ = LogFactory.getLog(DeviceKnowledgeServiceImpl.class);
	private static final long serialVersionUID = 1L;
	private final IpinfraDataStore ds_;

	public DeviceKnowledgeServiceImpl(final IpinfraDataStore ds) throws RemoteException {
		ds_ = ds;
	}

	public List<String> getSelectableNodeName() {
		// The user is fetched on each call rather than stored, so the filter follows whoever
		// RMIAAAClient reports at that moment.
		final User user = RMIAAAClient.getInstance().getUser();
		final List<String> result = new ArrayList<String>();

		for (Node node : ds_.getTable(Node.class).list() ) {
			if (user.isAllowed( new NodeConnectionSubject(node.getName()) ) ) {
				result.add( node.getName() );
			}
		}

		return result;
	}

	public List<String> getSelectableOperationType() {
		return getSelectableOption("operation_type");
	}

	public List<String> getSelectableConfigOrder() {
		return getSelectableOption("config_order");
	}

	public List<String> getSelectablePortType() {
		return getSelectableOption("port_type");
	}

	/**
	 * Reads the allowed values from the AttributeLimitation record keyed by the attribute name; a
	 * missing record means no choices, so an empty list is returned.
	 */
	private List<String> getSelectableOption(final String attribute) {
		try {
			final AttributeLimitation limitation = ds_.getTable(AttributeLimitation.class)
					.get( new StringIdentifier(attribute) );
			return limitation.getAllowValueList();
		} catch (NotFoundRecordException e) {
			return new ArrayList<String>();
		}
	}

	public List<String> getSyntaxList(final String nodeName, final String layerBlockName,
			final String operationType, final String configOrder, final String portType) {
		final User user = RMIAAAClient.getInstance().getUser();
		final List<String> result = new ArrayList<String>();

		final DeviceIdentifier deviceIdentifier;
		try {
			final Node node = ds_.getTable(Node.class).get( new StringIdentifier(nodeName) );
			deviceIdentifier = node.getDeviceIdentifier();
		} catch (NotFoundRecordException e) {
			// An unknown node yields an empty list and is logged only at debug level.
			log_.debug("node not found : " + nodeName);
			return result;
		}

		final ConfigIdentifier configId = new ConfigIdentifier(deviceIdentifier,
				layerBlockName, operationType, configOrder, portType);
		// Wildcard matching may return several syntax sets for one identifier; their syntaxes are
		// concatenated in list order.
		final List<CommandSyntaxSet> list = ds_.getTable(CommandSyntaxSet.class).
		getWildCardMatch(configId);

		for (CommandSyntaxSet each : list) {
			for (CommandSyntaxSet.CommandSyntax eachSyntax : each.getCommandSyntaxes() ) {
				// Permission is checked per syntax body together with the config identifier; a
				// body that appears in more than one set is added once for each set.
				if (user.isAllowed(new CommandSyntaxSubject(eachSyntax.getBody(), configId) ) ) {
					result.add(eachSyntax.getBody() );
				}
			}
		}

		return result;
	}

}
