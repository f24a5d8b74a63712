/*
 * Represents a command line inside a layer block that invokes a named check and carries the
 * arguments given by its argument child elements. perform hands the command to the command
 * context's doCallCheck, and getArguments expands the argument values with a variable dictionary
 * at that point. checkArguments validates ahead of time: argument variables must be known to the
 * type dictionary, and each required argument of the matching call check definition must be
 * supplied unless an auto check variable name covers it.
 */
package voss.configurator.document;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CallCheck extends VisibleCommand {
    private static final long serialVersionUID = 1L;

    private static final Log log_ = LogFactory.getLog(CallCheck.class);

    private final LayerBlock layerBlock_;

    private final String name_;

    private final VariableArguments arguments_ = new VariableArguments();

    public CallCheck(LayerBlock layerBlock, Element element) throws DocumentException {
        this.layerBlock_ = layerBlock;
        this.name_ = DocumentUtil.getMustAttribute(element, "name");
        setArguments((element.getElementsByTagName("argument")));
    }

    private void setArguments(NodeList nodeList) throws DocumentException {
        for (int i = 0; i < nodeList.getLength(); i++) {
            // Each argument needs a name attribute; its value is the element's normalized body
            // text, kept unexpanded until getArguments.
            Element element = (Element) nodeList.item(i);
            String key = DocumentUtil.getMustAttribute(element, "name");
            String value = DocumentUtil.getNormalizeBody(element);
            arguments_.put(key, value);
        }
    }


    public Map<String, String> getArguments(VariableDictionary dictionary) throws UndefinedVariableException {
        return arguments_.expand(dictionary);
    }

    public String getLineText() {
        return "CallCheck: " + this.name_;
    }

    public boolean isContinual() {
        return false;
    }

    public String getName() {
        return name_;
    }

    public LayerBlock getLayerBlock() {
        return layerBlock_;
    }

    public void perform(CommandContext context) throws CommandContextException {
        context.doCallCheck(this);
    }

    public CheckResult checkArguments(CheckContext context, VariableTypeDictionary variableTypeDictionary, List<String> autoCheckVariableNames) {
        try {
            arguments_.checkVariables(variableTypeDictionary);
        } catch (UndefinedVariableException e) {
            // Each failure message carries the check name and the layer block, so it points to the
            // calling location.
            return new CheckResult().fail(e.getMessage() + "\n" + name_ + " @ "+ layerBlock_);
        }

        CallCheckDefinition definition;

        List<String> mustArguments;
        try {
            definition = getCheckDefinition(context.getDataStore());
            mustArguments = definition.getMustArguments();
        } catch (DocumentException e) {
            return new CheckResult().fail(e.getMessage() + "\n" + name_ + " @ "+ layerBlock_);
        }
        // Arguments covered by auto check variable names need not be given: required [a, b, c]
        // with auto check names [b] leaves [a, c], and a missing c then fails.
        mustArguments.removeAll(autoCheckVariableNames);
        for (String argumentName : mustArguments) {
            if(!arguments_.containsKey(argumentName)) {
                return new CheckResult().fail(name_ + " の呼び出しに必要な引数 ["+ argumentName +"] が指定されていません。\n" + " @ "+ layerBlock_);
            }
        }
        return new CheckResult();
    }

    private CallCheckDefinition getCheckDefinition(IpinfraDataStore ds) throws DocumentException {
        ConfigIdentifier configId;
        CheckList checkList;
        try {
            configId = this.layerBlock_.getConfigIdentifier(ds);
            // The check list is the one getMaxMatch picks for the block's device identifier; any
            // Throwable here is logged and turned into a DocumentException.
            checkList = ds.getTable(CheckList.class).getMaxMatch(configId.getDeviceId());
        } catch(Throwable e) {
            log_.error(e);
            throw new DocumentException("check_listを特定することができません。("+ e.getMessage()+")");
        }

        // A check list with no call check of this name for the configuration yields null, which is
        // reported as a DocumentException.
        CallCheckDefinition result = checkList.getCallCheck(configId, name_);
        if (result == null) {
            throw new DocumentException("call_check_definitionを特定することができません。("+ name_ +")");
        } else {
            return result;
        }
    }
}
