/*
 * Abstract root DAO type that adds no members to _BaseRootDAO.
 */
package voss.configurator.rdb.dao;

import voss.configurator.rdb.base._BaseRootDAO;

public abstract class _RootDAO extends _BaseRootDAO {
}
