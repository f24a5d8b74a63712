/*
 * Holds the allowed values for one configuration attribute, named by the root element's
 * attribute_name attribute, and checks candidate values against them. The constructor collects the
 * value of each nested allow element, then maps the attribute name to one of three TYPE constants
 * and rejects any other name. The static isValid overloads look the definition up in a data store
 * by name and report the outcome as a CheckResult. The ConfigIdentifier form checks config_order,
 * operation_type and port_type in that order and stops at the first failure.
 */
package voss.configurator.document;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AttributeLimitation extends IpinfraDocument implements DeviceKnowledge {
    public static final String ROOT_TAG_NAME = "limitation";

    static enum TYPE {
        OPERATION_TYPE,
        CONFIG_ORDER,
        PORT_TYPE
    }

    /**
     * The set serves membership tests, while the list keeps document order and duplicates: allow
     * values a, b, a give the set {a, b} and the list [a, b, a].
     */
    private Set<String> allowValueSet_ = new HashSet<String>();

    private List<String> allowValueList_ = new ArrayList<String>();

    private final TYPE type_;

    public AttributeLimitation(Document document) throws DocumentException {
        super(document, new StringIdentifier(document.getDocumentElement().getAttribute("attribute_name")));
        setAllowValueSet(document);
        // Must follow the super call, because createAttributeType reads the identifier set there.
        this.type_ = createAttributeType();
    }

    private void setAllowValueSet(Document document) throws DocumentException {
        NodeList list = document.getDocumentElement().getElementsByTagName("allow");
        for (int i = 0; i < list.getLength(); i++) {
            org.w3c.dom.Node node = list.item(i);
            if (node instanceof Element) {
                // A missing value attribute on any allow element aborts construction through
                // getMustAttribute.
                add(DocumentUtil.getMustAttribute((Element) node, "value"));
            }
        }
    }

    private void add(String allowValue) {
        this.allowValueSet_.add(allowValue);
        this.allowValueList_.add(allowValue);
    }

    public CheckResult checkLoad(CheckContext context) {
        return new CheckResult();
    }

    public boolean isValid(String value) {
        return this.allowValueSet_.contains(value);
    }

    public static CheckResult isValid(IpinfraDataStore dataStore, String attributeName, String value) {
        // An empty value is accepted without consulting the data store.
        if(value.length()==0){
            return new CheckResult();
        }
        List list = dataStore.getTable(AttributeLimitation.class).getMatch(
                new StringIdentifier(attributeName));
        // A missing definition for the attribute fails with code 500; when several definitions
        // match, only the first is consulted.
        if (list.size() == 0) {
            return new CheckResult("項目制約違反(属性'" + attributeName+ "'の項目制約定義がありません)", 500);
        }
        if (!((AttributeLimitation) list.get(0)).isValid(value)) {
            return new CheckResult("項目制約違反(値'" + value + "'は属性'" + attributeName+ "'で認められていません)", 500);
        }
        return new CheckResult();
    }

    public static CheckResult isValid(IpinfraDataStore dataStore, ConfigIdentifier identifier) {
        CheckResult result;

        result = isValid(dataStore, "config_order", identifier.getConfigOrder());
        if (!result.isSuccess()) {
            return result;
        }

        result = isValid(dataStore, "operation_type", identifier.getOperationType());
        if (!result.isSuccess()) {
            return result;
        }

        result = isValid(dataStore, "port_type", identifier.getPortType());
        if (!result.isSuccess()) {
            return result;
        }

        return new CheckResult();
    }

    public List<String> getAllowValueList() {
        // Returns the internal list itself, so changes made by a caller are seen by this object.
        return this.allowValueList_;
    }

    private TYPE createAttributeType() throws DocumentException {
        String attribute = ((StringIdentifier) super.getIdentifier()).getId();
        if (attribute.equals("operation_type")) {
            return TYPE.OPERATION_TYPE;
        } else if (attribute.equals("config_order")) {
            return TYPE.CONFIG_ORDER;
        } else if (attribute.equals("port_type")) {
            return TYPE.PORT_TYPE;
        } else {
            throw new DocumentException("Unknown attribute name " + attribute);
        }
    }

    /**
     * @return Returns the type.
     */
    public TYPE getAttributeType() {
        return this.type_;
    }
}
