/*
 * Makes the repository implementation the SOAP binding class, adding no behaviour of its own.
 */
package voss.configurator.configversioning;

public class ConfigRepositorySoapBindingImpl extends voss.configurator.configversioning.ConfigRepositoryImpl implements voss.configurator.configversioning.ConfigRepository{
    public ConfigRepositorySoapBindingImpl() {
        super();
    }
}
