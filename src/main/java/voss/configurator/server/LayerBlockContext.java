/*
 * Tracks the layer block being executed on top of a shared NodeBlockContext and sends SNMPv1 traps
 * marking the start and end of commands. setCurrentLayerBlock must run first: when the layer
 * changes it switches the NodeBlockContext to the layer's node block, builds a fresh interpreter
 * Context from that node's type dictionary and clears the layer variables. The trap methods
 * resolve the layer through the node context's data store to get the command's interface name and
 * operation type, and read the manager and agent addresses from the node. A trap goes out only
 * when the layer enables traps, the command has a non-empty interface name and the node has a
 * manager address.
 */
package voss.configurator.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import uk.co.westhawk.snmp.pdu.OneTrapPduv1;
import uk.co.westhawk.snmp.stack.AsnOctets;
import uk.co.westhawk.snmp.stack.PduException;
import uk.co.westhawk.snmp.stack.SnmpContext;

import voss.configurator.document.CannotResolveException;
import voss.configurator.document.CommandContextException;
import voss.configurator.document.DocumentException;
import voss.configurator.document.LayerBlock;
import voss.configurator.document.ResolvedLayerBlock;
import voss.configurator.document.telnet.IpConnectMethod;
import voss.configurator.interpreter.Context;

public class LayerBlockContext {
  /**
   * Enterprise OID set on every trap this class sends.
   */
  private static final String ENTERPRISE_OID = "1.3.6.1.4.1.210.1.13.7";
  private static final int SNMP_GENERIC_CODE = 6;//enterpriseSpecific
  /**
   * Specific trap codes: 3 marks a command start and 4 a command end; both go out with generic
   * code 6.
   */
  private static final int SNMP_SPECIFIC_CODE_START = 3;
  private static final int SNMP_SPECIFIC_CODE_END = 4;
  
  private static final Log log_ = LogFactory.getLog(LayerBlockContext.class);
  
  private final NodeBlockContext nodeBlockContext_;
  /**
   * Null until the first setCurrentLayerBlock, and replaced each time the layer changes.
   */
  private Context context_;
  private final TelnetLogAppender telnetLogAppender_;
  
  private LayerBlock current_;
  
  /**
   * Layer-scoped variables, cleared whenever a different layer block is set; the NodeBlockContext
   * keeps its own separate map.
   */
  private Map<String, String> variables_ = new HashMap<String, String>();
  
  public LayerBlockContext(NodeBlockContext nodeBlockContext, TelnetLogAppender telnetLogAppender) {
    nodeBlockContext_ = nodeBlockContext;
    telnetLogAppender_ = telnetLogAppender;
  }
  
  public void setCurrentLayerBlock(LayerBlock current) throws CommandContextException {
    log_.debug(new StringBuilder().append("setCurrentLayerBlock:").append(current.getName()).toString());
    // Setting the same layer again does nothing, so its Context and variables survive; sameness is
    // decided by LayerBlock.equals.
    if (current_ == null || !(current.equals(current_))) {
      try {
        // The node is switched first; if this throws, current_, context_ and the variables are
        // left as they were.
        nodeBlockContext_.setCurrentNodeBlock(current.getNodeBlock());
        // The type dictionary comes from the node just resolved, so this line must follow
        // setCurrentNodeBlock.
        context_ = new Context("", nodeBlockContext_.getTypeDictionary());
        variables_.clear();
        current_ = current;
      } catch (CannotResolveException e) {
        throw new CommandContextException(e);
      }
    }
  }
  
  public Context getContext() {
    if (context_ == null) throw new IllegalStateException("Not call setCurrentLayerBlock maybe");
    return context_;
  }
  
  public Map<String, String> getVariables() {
    return variables_;
  }
  
  public NodeBlockContext getNodeBlockContext() {
    return nodeBlockContext_;
  }
  
  public void sendStartTrap(String command)
  throws CommandContextException {
    // current_ is dereferenced here, so setCurrentLayerBlock must have been called before any trap
    // method.
    if (current_.isEnableSnmpTrap() == false) return;
    String commandInterfaceName;
    try {
      commandInterfaceName = getResolvedLayerBlock().getCommandInterfaceName(command);
    } catch (CannotResolveException e) {
      throw new CommandContextException(e);
    }
    // An empty interface name for the command suppresses both the trap and its log comment.
    if (commandInterfaceName.length() == 0) return;
    if (isDefinedSnmpManagerAddress() == false) return;
    telnetLogAppender_.addCommentLog(new StringBuilder()
        .append("send starting trap ").append(commandInterfaceName).toString());
    sendTrap(commandInterfaceName, SNMP_SPECIFIC_CODE_START, command);
  }
  
  public void sendEndTrap(String command)
  throws CommandContextException {
    sendEndTrap(command, null);
  }
  
  /**
   * Same checks as sendStartTrap; a non-null errorMessage is appended to the command text, e.g.
   * command "reload" and error "timeout" give "reload error:timeout".
   */
  public void sendEndTrap(String command, String errorMessage)
  throws CommandContextException {
    if (current_.isEnableSnmpTrap() == false) return;
    String commandInterfaceName;
    try {
      commandInterfaceName = getResolvedLayerBlock().getCommandInterfaceName(command);
    } catch (CannotResolveException e) {
      throw new CommandContextException(e);
    }
    log_.debug(new StringBuilder().append("commandInterfaceName:").append(commandInterfaceName).toString());
    if (commandInterfaceName.length() == 0) return;
    if (isDefinedSnmpManagerAddress() == false) return;
    telnetLogAppender_.addCommentLog(new StringBuilder()
        .append("send ending trap ").append(commandInterfaceName).toString());
    if (errorMessage != null) {
      sendTrap(commandInterfaceName, SNMP_SPECIFIC_CODE_END,
          new StringBuilder().append(command).append(" error:").append(errorMessage).toString());
    } else {
      sendTrap(commandInterfaceName, SNMP_SPECIFIC_CODE_END, command);
    }
  }
  
  /**
   * Builds and sends one SNMPv1 trap through a new SnmpContext to the standard trap port 162 of
   * the node's manager address, with community public. The context is destroyed in finally,
   * whether sending succeeds or fails.
   */
  private void sendTrap(String commandInterfaceName,
    int specificCode, String commandMessage)
  throws CommandContextException {
    String managerAddress = nodeBlockContext_.getNode().getSnmpManagerAddress();
    // Rechecked here because sendTrap reads the address itself; a null or empty address sends
    // nothing.
    if (managerAddress == null || managerAddress.length() == 0) return;
    
    SnmpContext currentContext = null;
    try {
      currentContext = new SnmpContext(
          managerAddress, 162, "Standard");
      currentContext.setCommunity("public");
      OneTrapPduv1 trap = new OneTrapPduv1(currentContext);
      // The agent address is the node's first IP connect method; a node without one makes the trap
      // fail with CommandContextException.
      trap.setIpAddress(getAgentIpAddress());
      trap.setEnterprise(ENTERPRISE_OID);
      trap.setSpecificTrap(specificCode);
      trap.setGenericTrap(SNMP_GENERIC_CODE);
      // Time ticks are hundredths of a second since the epoch, wrapped into the unsigned 32-bit
      // range: 4294967296 is 2^32, so e.g. 4294967300 ticks become 4.
      trap.setTimeTicks((System.currentTimeMillis() / 10) % 4294967296L);
      // Variable bindings are added in this order: interface name, an empty value, the layer's
      // operation type, another empty value, then the command message; text values are encoded
      // with the MS932 charset.
      trap.addOid("1.3.6.1.2.1.2.2.1.2",
          new AsnOctets(commandInterfaceName.getBytes("MS932")));
      trap.addOid("1.3.6.1.4.1.210.1.13.6.1", new AsnOctets("".getBytes()));
      String operation = getResolvedLayerBlock().getConfigIdentifier().getOperationType();
      log_.debug(new StringBuilder().append("operation type: ").append(operation).toString());
      trap.addOid("1.3.6.1.4.1.210.1.13.7.12",
          new AsnOctets(operation.getBytes("MS932")));
      trap.addOid("1.3.6.1.4.1.210.1.13.7.13", new AsnOctets("".getBytes()));
      trap.addOid("1.3.6.1.4.1.210.1.13.1121.2.1",
              new AsnOctets(commandMessage.getBytes("MS932")));
      trap.send();
    } catch (IOException e) {
      throw new CommandContextException(e);
    } catch (PduException e) {
      throw new CommandContextException(e);
    } finally {
      if (currentContext != null) currentContext.destroy();
    }
  }
  
  /**
   * Scans the node's connect methods in iteration order and returns the raw address bytes of the
   * first IpConnectMethod.
   */
  private byte[] getAgentIpAddress() throws CommandContextException {
    for (Iterator i = nodeBlockContext_.getNode().getConnectMethods().iterator(); i.hasNext(); ) {
      Object each = i.next();
      if (each instanceof IpConnectMethod) {
        return ((IpConnectMethod) each).getAddress().getAddress().getAddress();
      }
    }
    throw new CommandContextException(
        "Can't get snmp agent address (target node is no ip connect method)");
  }
  
  /**
   * Resolves current_ through the node context's data store; the result is cast, so the store must
   * return a ResolvedLayerBlock for a layer block.
   */
  private ResolvedLayerBlock getResolvedLayerBlock()
  throws CommandContextException {
    try {
      return (ResolvedLayerBlock) nodeBlockContext_.getDataStore().getResolved(current_);
    } catch (DocumentException e) {
      throw new CommandContextException(e);
    }
  }
  
  private boolean isDefinedSnmpManagerAddress() {
    String snmpManagerAddress = nodeBlockContext_.getNode().getSnmpManagerAddress();
    if (snmpManagerAddress == null || snmpManagerAddress.length() == 0) {
      return false;
    } else return true;
  }
}
