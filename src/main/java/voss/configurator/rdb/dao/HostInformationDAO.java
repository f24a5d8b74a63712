/*
 * Concrete DAO for host records that adds nothing to BaseHostInformationDAO.
 */
package voss.configurator.rdb.dao;

import voss.configurator.rdb.base.BaseHostInformationDAO;

public class HostInformationDAO extends BaseHostInformationDAO	{

}
