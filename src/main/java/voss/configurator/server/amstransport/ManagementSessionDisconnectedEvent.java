package voss.configurator.server.amstransport;

/**
 * Norcaから切断された時発行される
 *  
 */
public class ManagementSessionDisconnectedEvent implements AMSEvent {

}
