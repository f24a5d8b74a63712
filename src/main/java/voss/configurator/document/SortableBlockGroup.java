/*
 * Base for a command block that acts as both a command sequence and a root block, leaving the
 * actual sort step and the block name to subclasses. The constructor does three things in order.
 * It takes a group number from a shared Sequence. It creates an instance, by reflection, of the
 * class named in the sort_logic_class attribute, looked up in the voss.configurator.document.sort
 * package. It then gathers the argument child elements into a name-to-value map. Performing the
 * command only hands this object to CommandContext.doBlockSort.
 */
package voss.configurator.document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.server.NodeBlockContext;
import voss.configurator.util.Sequence;

public abstract class SortableBlockGroup extends VisibleCommand implements
        CommandBlock, RootBlock {

    private static final long serialVersionUID = 1L;

    protected final int groupNumber_;

    protected final Object sortLogic_;

    protected final Map<String, String> arguments_ = new HashMap<String, String>();

    private static final String SORT_LOGIC_PACKAGE = "voss.configurator.document.sort";

    public SortableBlockGroup(Element element, Sequence sequence)
            throws DocumentException {
        // Each instance takes one value from the sequence, so the number follows construction
        // order. The value is taken before any validation, so a construction that later fails
        // still advances the sequence.
        groupNumber_ = sequence.nextValue();
        String className = element.getAttribute("sort_logic_class").trim();
        if (className.length() == 0) {
            throw new DocumentException("sort_logic_classが指定されていません");
        }
        try {
            // The attribute holds a simple class name that is resolved only inside the sort
            // package. Any reflection failure is wrapped in a DocumentException, for example a
            // missing class or one without an accessible no-argument constructor.
            sortLogic_ = Class.forName(SORT_LOGIC_PACKAGE + "." + className)
                    .newInstance();
        } catch (Exception e) {
            throw new DocumentException(e);
        }

        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            org.w3c.dom.Node node = nodeList.item(i);
            // Only direct children named argument are read. If a name repeats, the last value
            // wins. An empty name is rejected, but an empty value is kept.
            if (node.getNodeName().equals("argument")) {
                String name = ((Element) node).getAttribute("name").trim();
                if (name.length() == 0) {
                    throw new DocumentException(
                            "要素argumentのname属性が設定されていません");
                }
                String value = node.getTextContent().trim();
                arguments_.put(name, value);
            }
        }
    }

    public boolean isContinual() {
        return false;
    }

    /**
     * Returns a new one-element list holding only this block, so the whole group counts as a
     * single sequence.
     */
    public List<CommandSequence> getCommandSequences() {
        List<CommandSequence> result = new ArrayList<CommandSequence>();
        result.add(this);
        return result;
    }

    public int getGroupNumber() {
        return groupNumber_;
    }

    public Map<String, String> getArguments() {
        return arguments_;
    }

    @Override
    public String getLineText() {
        // For example, a sort logic class named Foo gives the text sort_logic_class="Foo", without
        // the package.
        return "sort_logic_class=\""
                + sortLogic_.getClass().getSimpleName() + "\"";
    }

    @Override
    public void perform(CommandContext context) throws CommandContextException {
        context.doBlockSort(this);
    }

    public abstract String getName();

    public abstract void sort(NodeBlockContext context, Script script)
            throws CommandContextException;

    public void initialize() {
        for (Stateful each : this.getChildStatefuls()) {
            each.initialize();
        }
    }

    /**
     * Returns an empty list, so initialize has nothing to reset unless a subclass overrides this
     * method.
     */
    public List<Stateful> getChildStatefuls() {
        return new ArrayList<Stateful>();
    }

}
