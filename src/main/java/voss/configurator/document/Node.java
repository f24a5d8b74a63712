/*
 * Builds an in-memory view of one device from an XML document whose root element has a name
 * attribute and child elements for device identity, connection methods, send waits, SNMP settings,
 * aliases and group-to-realm mappings. The document constructor runs initialize, which parses
 * everything up front, so most getters just return cached fields; the no-argument constructor
 * leaves the lists and maps null. Telnet data is picked from a data store by the device
 * identifier, and its variables come either from the node's own tags or from a telnet realm chosen
 * through the user's groups. isProhibited asks a DAO, through a Hibernate session, about the node
 * name and each IP address.
 */
package voss.configurator.document;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.aaa.Group;
import voss.configurator.aaa.User;
import voss.configurator.autotelnet.NodeProfile;
import voss.configurator.document.telnet.ConnectMethod;
import voss.configurator.document.telnet.DialConnectMethod;
import voss.configurator.document.telnet.IpConnectMethod;
import voss.configurator.document.telnet.Realm;
import voss.configurator.document.telnet.TelnetData;
import voss.configurator.document.telnet.TelnetRealmList;
import voss.configurator.rdb.dao.ProhibitedHostDAO;

/**
 * 1つの機器を表すクラス
 */
public class Node extends IpinfraDocument implements DeviceKnowledge,Serializable{
	private static final long serialVersionUID = 1L;

	public static final String ROOT_TAG_NAME = "node";

	private final static Log log_ = LogFactory.getLog(Node.class);
	
	private Element element_;
	/** 機器を一意に識別するID **/
	private String name_;
	/** ベンダ、デバイス名を持つ識別ID **/
	private DeviceIdentifier deviceIdentifier_;
	/** 接続メソッドのリスト **/
	private List<ConnectMethod> connectMethods_ = null;
	/** 変数とその値のマップ **/
	private Map<String,String> variables_ = null;
	/** グループとrealmの対応マップ **/
	private Map<String,String> groupRealmMap_ = null;
	/** バイト送信時に待つ時間(ms) **/
	private int byteSendWait_;
	/** エンター送信時に待つ時間(ms) **/
	private int enterSendWait_;
	/** SNMPマネージャーのアドレス **/
	private String snmpManagerAddress_;
	/** SNMPコミュニティ文字列 **/
	private String snmpCommunityString_;

	public Node(){	
	}

	/**
	 * Order matters here: connectMethods_ must exist and deviceIdentifier_ must be set before
	 * setConnectMethods, because each DialConnectMethod is built with getDeviceIdentifier(), and
	 * element_ must be set before initializeVariables and initializeRealm read it.
	 */
	private void initialize(Document document)throws DocumentException{
		super.setDocument(document);
		super.setIdentifier(createIdentifier(document));
		setAliasList(createAliases(document));
		connectMethods_ = new ArrayList<ConnectMethod>();
		variables_ = new HashMap<String,String>();
		groupRealmMap_ = new HashMap<String,String>();
		deviceIdentifier_ = createDeviceID(document);
		element_ = document.getDocumentElement();
		name_ = DocumentUtil.getMustAttribute(element_,"name");
		byteSendWait_ = getIntegerTagValue(element_,"byte_send_wait",0);
		enterSendWait_ = getIntegerTagValue(element_,"enter_send_wait",0);		
		snmpManagerAddress_ = getTagBody(element_,"snmp_manager_address");
		snmpCommunityString_ = getTagBody(element_,"snmp_community_string");
		setConnectMethods(document.getDocumentElement().getChildNodes(),getTagBody(element_,"external_connector"));
		initializeVariables();
		initializeRealm();
	}

	/**
	 * Only direct children named alias count; an empty alias, an alias equal to the node name
	 * (name "r1" with alias "r1"), or the same alias twice each raise DocumentException.
	 */
	private static Set<voss.configurator.document.table.Identifier> createAliases(Document document) throws DocumentException {
		Set<voss.configurator.document.table.Identifier> result = new HashSet<voss.configurator.document.table.Identifier>();
		NodeList childs = document.getDocumentElement().getChildNodes();
		for(int i=0; i < childs.getLength(); i++){
			org.w3c.dom.Node each = childs.item(i);
			if(each instanceof Element && each.getNodeName().equals("alias")){
				String aliasText = DocumentUtil.getNormalizeBody((Element)each);
				if(aliasText == null || aliasText.length()== 0)throw new DocumentException("名前が空白のエイリアスがあります。");
				voss.configurator.document.table.Identifier alias = new StringIdentifier(aliasText);
				voss.configurator.document.table.Identifier name = createIdentifier(document); 
				if(alias.equals(name))throw new DocumentException("エイリアスの中にノード名と同じ名前があります。(" + name +")");
				if(result.contains(alias))throw new DocumentException("エイリアスの中に同じ名前が２回以上現われています。(" + alias +")");
				result.add(alias);
			}
		}
		return result;
	}

	public Node(Document document)throws DocumentException{
		initialize(document);
	}
	
	/** タグの内容を変数のマップに記録する **/
	private void initializeVariables(){
		NodeList nodeList = element_.getChildNodes();
		for(int i=0; i < nodeList.getLength(); i++){
			org.w3c.dom.Node node = nodeList.item(i);
			if(node instanceof Element){
				String text = DocumentUtil.getNormalizeBody((Element)node);
				variables_.put(node.getNodeName(),text);
			}
		}
	}

	/** グループ名とrealm名の対応を初期化する。 **/
	private void initializeRealm()throws DocumentException{
		// getElementsByTagName searches all descendants, not only direct children; both attributes
		// are required, and a repeated group name keeps the last realm.
		NodeList nodeList = element_.getElementsByTagName("group");
		for(int i=0; i < nodeList.getLength(); i++){
			Element group = (Element)nodeList.item(i);
			groupRealmMap_.put(DocumentUtil.getMustAttribute(group,"name"),DocumentUtil.getMustAttribute(group,"telnet_realm"));
		}
	}
	
	/**
	 * 接続メソッドのリストを取得する。
	 */
	public List<ConnectMethod> getConnectMethods(){
		return connectMethods_;
	}
	
	/**
	 * 最初に見つかったIP接続のアドレスを返す。なかったらnull。
	 * @return　機器のアドレスかnull
	 */
	public InetAddress getPrimaryInetAddress(){
		// Connect methods are stored in document order, so this returns the address of the first
		// ip_address element.
		Iterator iterator = connectMethods_.iterator();
		while(iterator.hasNext()){
			ConnectMethod method = (ConnectMethod)iterator.next();
			if(method instanceof IpConnectMethod){
				return ((IpConnectMethod)method).getAddress().getAddress();
			}
		}
		return null;
	}

	/** NodeListの入った接続メソッドを内部フィールドに設定する **/
	private void setConnectMethods(NodeList list, String externalConnector)throws DocumentException{
		// Only direct children are examined; ip_address receives the external_connector body,
		// which is null when that tag is absent, and all other elements are ignored.
		for(int i = 0; i < list.getLength(); i++){
			org.w3c.dom.Node node = list.item(i);
			if(node instanceof Element){
				Element element = (Element)node;
				if(element.getNodeName().equals("ip_address")){
					connectMethods_.add(new IpConnectMethod(element,externalConnector));
				}else if(element.getNodeName().equals("dial_number")){
					connectMethods_.add(new DialConnectMethod(element,this.getDeviceIdentifier()));					
				}
			}
		}
	}
	
	/**
	 * xmlのnode要素からNode名を生成する。
	 * @param document　ドキュメントのルート
	 * @return　生成された識別子
	 * @throws DocumentException　名前が空白だった
	 */
	private static voss.configurator.document.table.Identifier createIdentifier(Document document) throws DocumentException{
		return new StringIdentifier(DocumentUtil.getMustAttribute(document.getDocumentElement(), "name"));
	}

	/**
	 * A missing or empty tag yields defaultValue, so the waits default to 0; a body such as "abc"
	 * raises DocumentException instead.
	 */
	private int getIntegerTagValue(Element element,String tagName, int defaultValue) throws DocumentException{
		String body = getTagBody(element, tagName);
		if(body == null || body.length() == 0)return defaultValue;
		try{
			return Integer.parseInt(body);
		}catch(NumberFormatException e){
			throw new DocumentException("Element " + tagName + " is not integer");
		}
	}
	
	/**
	 * All four tags must be present; getMustTagBody rejects only an absent tag, not an empty one.
	 */
	private static DeviceIdentifier createDeviceID(Document document) throws DocumentException{
		return new DeviceIdentifier(getMustTagBody(document.getDocumentElement(), "vender_name"),
									getMustTagBody(document.getDocumentElement(), "device_name"),
									getMustTagBody(document.getDocumentElement(), "os_name"),
									getMustTagBody(document.getDocumentElement(), "os_version"));
	}

	/** 要素を必須として内容を取得する。**/
	private static String getMustTagBody(Element element,String tagName)throws DocumentException{
		String result = getTagBody(element,tagName);
		if(result == null)throw new DocumentException("Must element '" + tagName +"' is not defined");
		return result;
	}
	
	/** 要素を必須としないで内容を取得する。要素が無い場合にはnullを、要素が2つ以上あるときは例外を返す。**/
	private static String getTagBody(Element element,String tagName)throws DocumentException{
		// Because the search covers all descendants, a tag with this name nested anywhere under
		// the element counts, and two occurrences raise AmbiguousException.
		NodeList nodeList = element.getElementsByTagName(tagName);
		if(nodeList.getLength() == 0)return null;
		if(nodeList.getLength() >= 2)throw new voss.configurator.document.table.AmbiguousException("<" + tagName +">");
		return DocumentUtil.getNormalizeBody((Element)nodeList.item(0));
	}
	
	/** 要素を取得する。 **/
	public String getProperty(String key){
		String result = null;
		try{
			result = getTagBody(element_,key);
		}catch(DocumentException e){
			log_.error("failed to getTagBody : " + key,e);
		}
		return result;
	}
	
	public String getName(){
		return this.name_;
	}

	/**
	 * チェック用にロードされる。ダイアル接続の準備が行われる。
	 * @see voss.configurator.document.DeviceKnowledge#checkLoad(voss.configurator.document.CheckContext)
	 */
	public CheckResult checkLoad(CheckContext context) {
		// Dial methods load their data from the store first; the first failure returns a result
		// with code 500 and skips the device ID check.
		for(ConnectMethod connectMethod : connectMethods_){
			if(connectMethod instanceof DialConnectMethod){
				try{
					((DialConnectMethod)connectMethod).load(context.getDataStore());
				}catch(DocumentException e){
					return new CheckResult("ダイアル接続の準備に失敗しました(" + e.getMessage() + ")",e,500);
				}
			}
		}

		return new DeviceIDRecord(deviceIdentifier_).checkLoad(context);
	}

	/**
	 * デバイスIDを返す。
	 * @return DeviceIdentifier　デバイスID。
	 */
	public DeviceIdentifier getDeviceIdentifier() {
		return deviceIdentifier_;
	}

	/**
	 * 1バイト送ったときの待ち時間(ms)を返す。
	 * @return 待ち時間
	 */
	public int getByteSendWait(){
		return byteSendWait_;
	}

	/**
	 * エンターを送ったときの待ち時間(ms)を返す。
	 * @return 待ち時間
	 */
	public int getEnterSendWait(){
		return enterSendWait_;
	}
	
	/**
	 * SNMPマネージャーのアドレスを返す
	 * @return アドレス
	 */
	public String getSnmpManagerAddress(){
		return snmpManagerAddress_;
	}

	private static TypeList getTypeList(IpinfraDataStore dataStore) throws voss.configurator.document.table.AmbiguousException {
		// Exactly one TypeList must be in the store; zero or several raise AmbiguousException.
		TypeList[] typeLists = (TypeList[])dataStore.get(TypeList.class);
		if(typeLists.length != 1)throw new voss.configurator.document.table.AmbiguousException("type_listを特定できません。(typeLists.length=" + typeLists.length +")");
		return typeLists[0];
	}

	/**
	 * With a null user the node's own variables are used; otherwise the profile's properties, and
	 * when the profile is null (group realms exist but none matches the user) no variables are set
	 * on the returned data.
	 */
	public TelnetData getTelnetData(IpinfraDataStore dataStore, User user) throws DocumentException {
		TelnetData telnetData = getTelnetData(dataStore,getDeviceIdentifier());
		telnetData.setTypeDictionary(getTypeList(dataStore).getTypeDictionary(getDeviceIdentifier()));
		if(user == null){
			telnetData.setVariables(variables_);
		}else{
			NodeProfile nodeProfile = getNodeProfile(dataStore,user);
			if(nodeProfile != null){
				telnetData.setVariables(nodeProfile.getAllProperties());
			}
		}
		return telnetData;
	}
	
	public String getVariable(String name){
		return variables_.get(name);
	}
	
	/** groupからrealm名を抽出する **/
	private String getTelnetRealmFromGroup(String groupName){
		return groupRealmMap_.get(groupName);
	}

	/** ユーザーに対してグループ接続が定義されているか否かを返す。 **/
	public boolean isEnableAutoInput(IpinfraDataStore dataStore,User user) throws DocumentException{
		// Returns false only when the node defines group realms and none of the user's groups maps
		// to one; exceptions from getTelnetRealm propagate.
		if(isContainGroupRealm() && getTelnetRealm(dataStore,user)==null)return false;
		return true;
	}
	
	/** ユーザー名に適した記録を返す。**/
	public NodeProfile getNodeProfile(IpinfraDataStore dataStore,User user) throws DocumentException{
		if(isContainGroupRealm()){
			return getTelnetRealm(dataStore, user);
		}else{
			//通常のnodeエントリの値をそのまま返す
			return new NodeProfile(){
				public String getProperty(String key) {
					return variables_.get(key);
				}
				public Map<String, String> getAllProperties() {
					return variables_;
				}
			};
		}
	}

	/** このユーザーに適したtelnet realmを取得する。*/
	public Realm getTelnetRealm(IpinfraDataStore dataStore,User user) throws DocumentException{
		// user must be non-null. Groups without a mapping are skipped; a mapping to a realm
		// missing from the list throws, and a second matching group throws even if it names the
		// same realm, so groups A and B both mapping to "x" fail.
		Realm result = null;
		TelnetRealmList telnetRealmList = dataStore.getOne(TelnetRealmList.class);		
		Iterator<Group> iterator = user.getBelongedGroups().iterator();
		/* 自分の所属するグループを走査し、realmが定義されているものを探す。
		   realmが定義されているエントリの中から最初に見つかったものを適用する。もし2つ以上あった場合はエラーとして扱う*/
		while(iterator.hasNext()){
			Group group = iterator.next();
			String telnetRealmName = getTelnetRealmFromGroup(group.getName());
			if(telnetRealmName == null)continue;
			Realm realm = telnetRealmList.getRealm(telnetRealmName);
			if(realm == null)throw new DocumentException("telnet realm定義がありません。name:" + telnetRealmName);
			if(result != null)throw new DocumentException("複数のtelnet realmがマッチしました。");
			result = realm;
		}
		return result;
	}
	
	/**
	 * このNodeにtelnet_realmを持つgroupエントリがあるかを返す。
	 * @return エントリがあればtrue、無ければfalse
	 */
	public boolean isContainGroupRealm(){
		return !groupRealmMap_.isEmpty();
	}
	
	/**
	 * The table's best match for the device identifier is returned; any lookup failure is rethrown
	 * with the identifier added to the message.
	 */
	private TelnetData getTelnetData(IpinfraDataStore dataStore,DeviceIdentifier deviceIdentifier) throws DocumentException {
		try {
			return dataStore.getTable(TelnetData.class).getMaxMatch(deviceIdentifier);
		} catch (DocumentException e) {
			throw new DocumentException("telnet_dataを特定できません。(" + deviceIdentifier +")\n" + e.getMessage());
		}
	}

	/**
	 * このノードへの接続が禁止されているかを返す。
	 * ノード名またはいずれかのIP接続のアドレスが禁止されていればtrue。
	 */
	public boolean isProhibited(Session session){
		//個別のノードへの接続が禁止されている
		if(ProhibitedHostDAO.getInstance().isProhibitedByNodeName(this.name_, session)) return true;
		// The node name is checked first; the node counts as prohibited as soon as any IP
		// connection's address is prohibited.
		for(Iterator each = this.getConnectMethods().iterator(); each.hasNext();){
			Object item = each.next();
			//個別のIP接続が禁止されている
			if(item instanceof IpConnectMethod){
				IpConnectMethod ipMethod = (IpConnectMethod)item;
				if(ProhibitedHostDAO.getInstance().isProhibitedByIPAddress(ipMethod.getAddress().getAddress(), session)) return true;
			}	
		}
		
		return false;
	}

	/**
	 * SNMPコミュニティ文字列を返す。
	 * @return　コミュニティ文字列
	 */
	public String getSnmpCommunityString() {
		return snmpCommunityString_;
	}
}
