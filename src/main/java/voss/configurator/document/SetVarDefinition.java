/*
 * Parses one set_var_definition element into a named definition used to fill a variable. The
 * definition has a config identifier built from the enclosing list's device identifier plus the
 * element, and a response validater built from the same element. The return type is extracted
 * once, at construction, from the validater's single response body. checkLoad and checkReturnType
 * confirm that type exists in the device's TypeList.
 */
package voss.configurator.document;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import voss.configurator.interpreter.Type;

/**
 * スクリプト内で変数に対して、値を設定するための定義を表すクラスです。
 * 
 */
public class SetVarDefinition extends ConfigIDRecord {

    private final String name_;
    private final String returnType_;
    private XmlCommandResponseValidater commandResponseValidater_;

    /**
     * コンストラクタです。
     * 
     * @param e
     *            DeviceIdentifierのコンストラクタ設定に必要なDOMノードです。
     * @param deviceIdentifier
     *            デフォルトの識別子です。
     * @throws DocumentException
     *             不正な形式の場合に発生します。
     */
    public SetVarDefinition(Element e, DeviceIdentifier deviceIdentifier)
            throws DocumentException {
        super(new ConfigIdentifier(deviceIdentifier, e));
        name_ = DocumentUtil.getMustAttribute(e, "name");
        // getReturnType reads this validater, so it must be built before returnType_ is assigned.
        commandResponseValidater_ = new XmlCommandResponseValidater(e, false);
        returnType_ = getReturnType(commandResponseValidater_);
    }

    /**
     * 戻り値の型を返します。
     * 
     * @param commandResponseValidater
     *            該当する CommandResponseValidater
     * @return 型を返します
     * @throws DocumentException
     *             解析に失敗した場合
     * 
     */
    private static String getReturnType(
            XmlCommandResponseValidater commandResponseValidater)
            throws DocumentException {
        // Exactly one response body is required. Zero or several bodies abort construction.
        List<String> list = commandResponseValidater.getResponseBodyList();
        if (list.size() != 1) {
            throw new DocumentException("Invalid response size " + list.size());
        }
        // Takes the first bracketed alphanumeric type name followed by ":ReturnValue". For
        // example, a body containing "[String:ReturnValue]" yields "String", while
        // "[my_type:ReturnValue]" does not match because the underscore is outside the class.
        Matcher matcher = Pattern.compile("\\[([a-zA-Z0-9]+):ReturnValue\\]")
                .matcher(list.get(0));
        if (matcher.find()) {
            return matcher.group(1);
        }
        throw new DocumentException("Undefined ReturnValue");
    }

    /**
     * 変数取得定義名を返します。
     * 
     * @return 変数取得定義名を返します。
     *  
     */
    public String getName() {
        return name_;
    }

    /**
     * ReturnTypeを返します。
     * 
     * @return ReturnTypeを返します。
     *  
     */
    public String getReturnType() {
        return returnType_;
    }

    public XmlCommandResponseValidater getValidater() {
        return commandResponseValidater_;
    }

    /**
     * {@link Loadable#checkLoad(CheckContext)} のセマンティックチェックです。<br>
     * {@link TypeList}
     * に定義されていないReturnTypeを指定していないかをチェックします。
     */
    @Override
    public CheckResult checkLoad(CheckContext checkContext) {
        // The type check runs before the inherited load check, and a failure returns without it.
        CheckResult typeCheck = checkReturnType(checkContext.getDataStore());
        if(!typeCheck.isSuccess()){
            return typeCheck;
        }
        return super.checkLoad(checkContext);
    }
    
    public CheckResult checkReturnType(IpinfraDataStore ds){
        Map<String, Type> typeDictionary;
        try {
            // Any failure to fetch the single TypeList or its dictionary for this device becomes a
            // CheckResult carrying the exception and code 500 instead of propagating.
            TypeList typeList = ds.getOne(TypeList.class);
            typeDictionary = typeList.getTypeDictionary(getDeviceIdentifier());
        } catch (Exception e) {
            return new CheckResult("type_list 参照失敗", e, 500);
        }
        if (!typeDictionary.containsKey(returnType_)) {
            return new CheckResult().fail(
                            name_ + " : ReturnValue の型 [" + returnType_
                                    + "] は未定義です。");
        }
        return new CheckResult();
    }
}
