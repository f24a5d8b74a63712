/*
 * Checks whether a host counts as prohibited, looked up either by node name or by IP address. Each
 * check first queries the HostInformation rows matching the given value. For each match it asks
 * the inherited get for a prohibited-host entry with the same id, returning true at the first hit
 * and false when there are no matching hosts or none has such an entry.
 */
package voss.configurator.rdb.dao;

import java.net.InetAddress;
import java.util.Iterator;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Expression;

import voss.configurator.rdb.HostInformation;
import voss.configurator.rdb.base.BaseProhibitedHostDAO;

public class ProhibitedHostDAO extends BaseProhibitedHostDAO {
    /**
     * NodeNameがServer上の禁止設定された値の場合の判定
     */
    public boolean isProhibitedByNodeName(String nodeName, Session session) {
        // Several hosts may share a node name, so every matching row is tried rather than only the
        // first.
        Criteria crit = session.createCriteria(HostInformation.class);
        crit.add(Expression.eq("NodeName", nodeName));
    
        for (Iterator iterator = crit.list().iterator(); iterator.hasNext();) {
            HostInformation host = (HostInformation) iterator.next();
            if (get(host.getId(), session) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * IPAddressがServer上の禁止設定された値の場合の判定
     */
    public boolean isProhibitedByIPAddress(InetAddress address, Session session) {

        Criteria crit = session.createCriteria(HostInformation.class);
        // getHostAddress yields the textual IP literal, which is compared by exact string
        // equality, so the stored IPAddress column must use the same notation; a null address
        // throws NullPointerException here.
        crit.add(Expression.eq("IPAddress", address.getHostAddress()));
        for (Iterator iterator = crit.list().iterator(); iterator.hasNext();) {
            HostInformation host = (HostInformation) iterator.next();
            if (get(host.getId(), session) != null) {
                return true;
            }
        }
        return false;
    }

}
