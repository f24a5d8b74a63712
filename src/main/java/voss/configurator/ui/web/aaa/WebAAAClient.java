package voss.configurator.ui.web.aaa;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import voss.configurator.aaa.AAAContext;
import voss.configurator.accessmanagement.AMSAuthorizer;
import voss.configurator.document.DocumentUser;
import voss.configurator.document.Groups;
import voss.configurator.document.IpinfraDataStore;
import voss.configurator.document.authorization.FeatureSubject;
import voss.configurator.document.remote.DataStoreFactory;
import voss.configurator.document.remote.TaskSchedulerModelFactory;
import voss.configurator.ui.model.TaskSchedulerModel;
import voss.configurator.ui.web.Web;
import voss.configurator.ui.web.WebContext;

/**
 * Gates one web request on login and on permission for a feature. auth reads the configurator
 * server URI from the servlet context init parameter and builds a data store and a task scheduler
 * model for it. It hands an authorizer to the static Groups setter. It then resolves the login
 * state of the request's remote address and checks that user against the feature. On success it
 * stores the user's names as request attributes for the page.
 */
public class WebAAAClient extends Web {
	private static final Log log = LogFactory.getLog(WebAAAClient.class);

	private static final String CONTEXT_ENTRY_CONFIGURATOR_SERVER = "configurator.server";

	// リクエスト属性として設定するユーザー情報の名前
	private static final String ATTRIBUTE_USER_DISPLAY_NAME = "userDisplayName";
	private static final String ATTRIBUTE_USER_NAME = "userName";

	public WebAAAClient(WebContext webContext) {
		super(webContext);
	}

	// 認証・認可に成功すれば true を返す。
	// 失敗時は 401 / 403 / 500 を送信して false を返す。
	public boolean auth(FeatureSubject featureSubject) throws IOException {
		String targetUri = getWebContext().getContext().getInitParameter(CONTEXT_ENTRY_CONFIGURATOR_SERVER);
		IpinfraDataStore ds = DataStoreFactory.getIpinfraDataStore(targetUri);
		// The authorizer is set through a static call on every auth, before any check, using this
		// call's data store.
		Groups.setAuthroizer(new AMSAuthorizer(ds));

		TaskSchedulerModel taskModel = TaskSchedulerModelFactory.getTaskSchedulerModel(targetUri);
		// Only RemoteException is caught here; an IOException from sendError propagates.
		try {
			// リモートアドレスから認証情報を取得する
			String remoteAddress = getWebContext().getReq().getRemoteAddr();
			log.debug("remoteAddress: " + remoteAddress);
			log.debug("featureName: " + featureSubject.getFeatureName());
			// The remote address decides the login state; the caller's own credentials are not
			// read.
			AAAContext c = taskModel.activateDetailed(remoteAddress);
			// The login check comes first, so a user who is not logged in gets 401 even when the
			// feature would also be denied.
			if (!c.isAuthorized()) {
				// 401
				log.debug("401 Unauthorized");
				getWebContext().getResp().sendError(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized");
				return false;
			}
			DocumentUser docUser = new DocumentUser(c, ds);
			if (!docUser.isAllowed(featureSubject)) {
				// 403
				log.debug("403 Forbidden");
				getWebContext().getResp().sendError(HttpServletResponse.SC_FORBIDDEN, "Forbidden");
				return false;
			}
			// Each attribute is set only when its value is non-null, so pages must handle a
			// missing attribute.
			if (c.getDisplayName() != null) {
				log.debug("Auth OK. UserDisplayName: " + c.getDisplayName());
				getWebContext().getReq().setAttribute(ATTRIBUTE_USER_DISPLAY_NAME, c.getDisplayName());
			}
			if (c.getName() != null) {
				log.debug("Auth OK. UserName: " + c.getName());
				getWebContext().getReq().setAttribute(ATTRIBUTE_USER_NAME, c.getName());
			}
			return true;
		} catch (RemoteException e) {
			log.error("RemoteException", e);
			// The exception message becomes the body of the 500 error sent to the client.
			getWebContext().getResp().sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			return false;
		}
	}
}
