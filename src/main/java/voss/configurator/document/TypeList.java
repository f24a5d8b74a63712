/*
 * Parses every "type" element of the document into a container that pairs a DeviceIdentifier read
 * from that element with a RegexType built from the element's name attribute and normalized body.
 * getTypeDictionary groups the containers by name. For each name it then takes the container that
 * TableImpl.getMaxMatch returns for the requested identifier, which yields a name-to-type map.
 * checkLoad runs each container's own load check in document order and stops at the first failure.
 * The container list is filled once in the constructor and is only read after that.
 */
package voss.configurator.document;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.document.table.TableImpl;
import voss.configurator.interpreter.RegexType;
import voss.configurator.interpreter.Type;

/**
 * type情報を保持しています。
 */
public class TypeList extends IpinfraDocument implements DeviceKnowledge {
    public static final String ROOT_TAG_NAME = "type_list";
    
    /**
     * Filled only by the constructor, in document order; one name may appear several times with
     * different device identifiers.
     */
    private final List typeContainerList_ = new ArrayList();
    
    public TypeList(final Document document) {
        // The document as a whole is keyed with a UniqueIdentifier, whose equals returns true for
        // any object.
        super(document, new UniqueIdentifier());
        
        final Element element = document.getDocumentElement();
        // getElementsByTagName searches all descendants of the root, not only its direct children,
        // so nested type elements are collected too.
        final NodeList list = element.getElementsByTagName("type");
        for (int i = 0; i < list.getLength(); i++) {
            final Element typeElement = (Element) list.item(i);
            typeContainerList_.add(createTypeContainer(typeElement));
        }
    }

    private TypeContainer createTypeContainer(final Element typeElement) {
        return new TypeContainer(new DeviceIdentifier(typeElement), typeElement);
    }
    
    public Map<String, Type> getTypeDictionary(final DeviceIdentifier identifier)
            throws DocumentException {
        return createTypeDictionary(identifier, createNameDictionary());
    }
    
    /**
     * Each name is resolved on its own. A DocumentException from the match is rethrown with the
     * tag name added, and a RemoteException from TableImpl becomes an unchecked
     * IllegalStateException.
     */
    private Map<String, Type> createTypeDictionary(final DeviceIdentifier identifier,
            final Map nameDictionary) throws DocumentException {
        
        final Map<String, Type> result = new HashMap<>();
        
        for (final Iterator i = nameDictionary.entrySet().iterator(); i.hasNext();) {
            final Map.Entry entry = (Map.Entry) i.next();
            TypeContainer container;
            try {
                container = new TableImpl<TypeContainer>(
                        (List<TypeContainer>) entry.getValue(), TypeContainer.class).getMaxMatch(identifier);
            } catch (final RemoteException e) {
                throw new IllegalStateException(e);
            } catch (final DocumentException e) {
                throw new DocumentException(
                        "type情報取得失敗(tag name:" + entry.getKey() + "(" + e.getMessage() + "))");
            }
            // Keys come from the name attribute, so the result has one entry per distinct name.
            result.put(entry.getKey().toString(), container.getContent());
        }
        return result;
    }

    /**
     * Groups containers into lists keyed by name and keeps document order inside each list; for
     * example, elements named Port, Integer, Port give {Port=[first, third], Integer=[second]}.
     */
    private Map createNameDictionary() {
        final Iterator i = typeContainerList_.iterator();
        final Map nameDictionary = new HashMap();
        while (i.hasNext()) {
            final TypeContainer container = (TypeContainer) i.next();
            if (!nameDictionary.containsKey(container.getName())) {
                nameDictionary.put(container.getName(), new ArrayList());
            }
            final List target = (List) nameDictionary.get(container.getName());
            target.add(container);
        }
        return nameDictionary;
    }

    /**
     * One type definition; passing the element's identifier to DeviceIDRecord is what lets
     * TableImpl match it against a device.
     */
    private static class TypeContainer extends DeviceIDRecord {

        private final String name_;
        private final DeviceIdentifier deviceId_;
        private final RegexType type_;

        TypeContainer(final DeviceIdentifier deviceId, final Element typeElement) {
            super(deviceId);
            deviceId_ = deviceId;
            name_ = typeElement.getAttribute("name");
            
            // The regex text is the element body after DocumentUtil.getNormalizeBody, and it is
            // labelled with the name attribute.
            type_ = new RegexType(name_, DocumentUtil.getNormalizeBody(typeElement));
        }

        String getName() {
            return name_;
        }

        RegexType getContent() {
            return type_;
        }
    }

    /**
     * Returns the first failing child result, or a new CheckResult when every container passes or
     * the list is empty.
     */
    public CheckResult checkLoad(final CheckContext context) {
        final Iterator i = typeContainerList_.iterator();
        while (i.hasNext()) {
            final TypeContainer container = (TypeContainer) i.next();
            final CheckResult childResult = container.checkLoad(context);
            if (!childResult.isSuccess()) {
                return childResult;
            }
        }
        return new CheckResult();
    }
}
