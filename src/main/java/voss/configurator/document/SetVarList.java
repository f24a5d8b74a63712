/*
 * Represents a set_var_list document: a device identifier taken from the root element plus a table
 * of SetVarDefinition records. Each set_var_definition element becomes a definition that gets the
 * list's identifier as its default. SetVar looks definitions up by name through getTable.
 * checkLoad validates every definition before the document-level check.
 */
package voss.configurator.document;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.document.table.Table;
import voss.configurator.document.table.TableImpl;

/**
 * 変数定義を表すドキュメントクラスです。
 * 
 */
public class SetVarList extends DeviceIDDocument implements
        DeviceKnowledge {

    public final static String ROOT_TAG_NAME = "set_var_list";

    private final Table<SetVarDefinition> table_;

    /**
     * コンストラクタです。
     * 
     * @param setVarDefinitions
     *            SetVarDefinition要素を含むDocument
     * @throws DocumentException
     *             不正な形式の場合に発生します。
     */
    public SetVarList(Document setVarDefinitions)
            throws DocumentException {
        super(setVarDefinitions, new DeviceIdentifier(setVarDefinitions
                .getDocumentElement()));
        try {
            // getElementsByTagName matches set_var_definition elements at any depth, in document
            // order. A RemoteException from building the table is rethrown unchecked.
            table_ = new TableImpl<SetVarDefinition>(
                    getSetVerDefinitionsFromElements(setVarDefinitions
                            .getElementsByTagName("set_var_definition")),
                    SetVarDefinition.class);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * NodeListから変数定義を表すドキュメントのリストを生成します。
     * 
     * @param nodeList
     *            要素のnodeList
     * @return SetVarDefinitionのリストを返します。
     * @throws DocumentException
     */
    private List<SetVarDefinition> getSetVerDefinitionsFromElements(
            NodeList nodeList) throws DocumentException {
        List<SetVarDefinition> result = new ArrayList<SetVarDefinition>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element element = (Element) nodeList.item(i);
            // getDeviceIdentifier is usable here because the superclass constructor has already
            // run with the root element's identifier.
            result.add(new SetVarDefinition(element, getDeviceIdentifier()));
        }
        return result;
    }

    public Table<SetVarDefinition> getTable() {
        return table_;
    }
    
	/**
	 * {@link Loadable#checkLoad(CheckContext)} のセマンティックチェックです。<br>
	 * {@link TypeList}
	 * に定義されていないReturnTypeを指定していないかをチェックします。
	 */
    @Override
    public CheckResult checkLoad(CheckContext checkContext) {
    	// Stops at the first definition whose check fails and returns that result. Inherited
    	// checks run only when every definition passes.
    	for (SetVarDefinition each : table_.list()) {
    		CheckResult result = each.checkLoad(checkContext);
    		if(!result.isSuccess()){
    			return result;
    		}
    	}
    	return super.checkLoad(checkContext);
    }


}
