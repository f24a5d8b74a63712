/*
 * Fetches the operation log entries recorded under one session id through a Hibernate Criteria
 * query on the SessionId property.
 */
package voss.configurator.rdb.dao;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Expression;

import voss.configurator.rdb.UserOperationLog;
import voss.configurator.rdb.base.BaseUserOperationLogDAO;

public class UserOperationLogDAO extends BaseUserOperationLogDAO {
	/**
	 * 指定されたセッションIDの操作ログを返します。
	 */
	@SuppressWarnings("unchecked")
	public List<UserOperationLog> getBySessionId(Session s, String sessionId) {
		Criteria crit = s.createCriteria(UserOperationLog.class);
		crit.add(Expression.eq("SessionId", sessionId));
		// The raw list from the query is returned unchecked; an unknown session id gives an empty
		// list.
		List result = crit.list();
		return result;
	}
}
