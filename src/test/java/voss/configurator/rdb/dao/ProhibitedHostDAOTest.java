/*
 * Takes a host through ProhibitedHostDAO inside one Hibernate session. A HostInformation row is
 * saved, then a ProhibitedHost under that host's id is added and deleted, and the lookups by node
 * name and IP address are checked at each stage. finally closes the session and deletes the host
 * row.
 */
package voss.configurator.rdb.dao;

import java.net.InetAddress;

import junit.framework.TestCase;

import org.hibernate.Session;

import voss.configurator.rdb.HostInformation;
import voss.configurator.rdb.ProhibitedHost;
import voss.configurator.rdb.SessionManager;

/**
 * MariaDB(127.0.0.1:3306, conf/schema.sql)が要る。
 */
public class ProhibitedHostDAOTest extends TestCase {

	public void testIsProhibited() throws Exception {
		HostInformation host = new HostInformation();
		host.setNodeName("prohibitedHostDAOTest");
		host.setIPAddress("192.0.2.77");
		Integer id = HostInformationDAO.getInstance().save(host);
		ProhibitedHostDAO dao = ProhibitedHostDAO.getInstance();
		InetAddress address = InetAddress.getByName("192.0.2.77");
		Session s = SessionManager.getInstance().getSession();
		try {
			assertFalse(dao.isProhibitedByNodeName("prohibitedHostDAOTest", s));
			assertFalse(dao.isProhibitedByIPAddress(address, s));

			// save returns the key it stored, which must equal the host's id, so the prohibited
			// entry is keyed by its host.
			assertEquals(id, dao.save(new ProhibitedHost(id)));
			// clear drops cached entities, so the following lookups must go to the database rather
			// than to the session.
			s.clear();
			assertTrue(dao.isProhibitedByNodeName("prohibitedHostDAOTest", s));
			assertTrue(dao.isProhibitedByIPAddress(address, s));
			assertFalse(dao.isProhibitedByNodeName("otherNode", s));

			dao.delete(id);
			s.clear();
			assertFalse(dao.isProhibitedByNodeName("prohibitedHostDAOTest", s));
			assertNull(dao.get(id));
		} finally {
			s.close();
			HostInformationDAO.getInstance().delete(id);
		}
		// Checked after finally, so it confirms the cleanup removed the host row.
		assertNull(HostInformationDAO.getInstance().get(id));
	}
}
