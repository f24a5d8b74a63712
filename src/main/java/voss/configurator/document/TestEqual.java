/*
 * Conditional command that compares two strings after variable expansion and then exposes only the
 * commands of the chosen branch. The constructor reads the value, compare_to and matching
 * attributes and builds optional LayerBlocks from if_true and if_false. perform hands this object
 * to CommandContext.doTestEqual. testEqual evaluates the comparison and moves the state from
 * PENDING to TRUE or FALSE, which changes what getCommands returns. initialize puts the state back
 * to PENDING, so a reused instance needs it before another run.
 */
package voss.configurator.document;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * 変数の値の一致による条件分岐を行います。<br>
 * value属性に設定された値と、compare_to属性に設定された値が一致する場合if_trueのレイヤーブロック処理に、
 * そうでない場合if_falseのレイヤーブロック処理に遷移します。<br>
 * if_trueとif_falseの両方、もしくは片方のみ設定可能です。<br>
 * value、compare_toに指定された値は変数参照を考慮した文字列評価がされ、文字列評価の後に比較します。<br>
 */
public class TestEqual extends VisibleCommand implements CommandBlock,
        SyntaxCheckable, Stateful {
    private final static Log log_ = LogFactory.getLog(TestEqual.class);

    /**
     * PENDING until testEqual runs; then TRUE or FALSE until initialize resets it.
     */
    private enum Condition {
        PENDING, TRUE, FALSE
    }

    private static final long serialVersionUID = 1L;

    private LayerBlock trueBlock;

    private LayerBlock falseBlock;

    /**
     * 値の一致を検査されるtargetの文字列です。
     */
    private String actualValue;

    /**
     * 値の一致を検査する文字列です。
     */
    private String expectedValue;

    /**
     * マッチング方法を指定します。
     */
    private String matchingMethod;

    /**
     * 一致の検査状況
     */
    private Condition condition = Condition.PENDING;

    /**
     * documentのDOM要素からインスタンスを構築します。
     * 
     * @param element
     *            documentのDOM要素
     * @param parentNodeBlock
     *            親のNodeBlock
     * @throws DocumentException
     *             documentの解析に失敗した場合
     */
    public TestEqual(Element element, NodeBlock parentNodeBlock)
            throws DocumentException {
        // getMustAttribute is used for all three attributes, so each one is required.
        actualValue = DocumentUtil.getMustAttribute(element, "value");
        expectedValue = DocumentUtil.getMustAttribute(element, "compare_to");
        matchingMethod = DocumentUtil.getMustAttribute(element, "matching");

        // The branches are parsed before the matching method is checked, so an unknown method is
        // reported only after both child blocks have parsed.
        setChildLayerBlocks(element, parentNodeBlock);

        log_.debug("value: " + actualValue + ", compare_to: " + expectedValue
                + ", matching: " + matchingMethod);
        // Pattern.matches must cover the whole string, so only the exact words matching, find or
        // regex pass; "Find" or "finder" are rejected.
        if (!Pattern.matches("matching|find|regex", matchingMethod)) {
            throw new DocumentException("unknown matching method: "
                    + matchingMethod);
        }

    }

    private void setChildLayerBlocks(Element element, NodeBlock nodeBlock)
            throws DocumentException {
        Element trueElement = DocumentUtil.getSingleElementByTagName(element,
                "if_true");
        Element falseElement = DocumentUtil.getSingleElementByTagName(element,
                "if_false");
        // At least one of if_true and if_false is required. A branch element without a layer_block
        // child is accepted and leaves that block null.
        if ((trueElement == null) && (falseElement == null)) {
            throw new DocumentException("if_true, if_false の定義がありません。");
        }

        if (trueElement != null) {
            Element layerBlockElement = DocumentUtil.getSingleElementByTagName(
                    trueElement, "layer_block");
            if (layerBlockElement != null) {
                trueBlock = new LayerBlock(layerBlockElement, nodeBlock);
            }
        }

        if (falseElement != null) {
            Element layerBlockElement = DocumentUtil.getSingleElementByTagName(
                    falseElement, "layer_block");
            if (layerBlockElement != null) {
                falseBlock = new LayerBlock(layerBlockElement, nodeBlock);
            }
        }
    }

    public String getName() {
        return "条件分岐";
    }

    @Override
    public List<Command> getCommands() {
        // The list always starts with this command itself. While PENDING, both branches follow,
        // true branch first. Once evaluated, only the chosen branch follows, or nothing if that
        // branch has no block.
        List<Command> result = new ArrayList<Command>();
        result.add(this);
        switch (condition) {
        case PENDING:
            if (trueBlock != null) {
                result.addAll(trueBlock.getCommands());
            }
            if (falseBlock != null) {
                result.addAll(falseBlock.getCommands());
            }
            break;
        case TRUE:
            if (trueBlock != null) {
                result.addAll(trueBlock.getCommands());
            }
            break;
        case FALSE:
            if (falseBlock != null) {
                result.addAll(falseBlock.getCommands());
            }
            break;
        }
        return result;
    }

    /**
     * 値の一致を調べ、検査状況を更新します。
     * 
     * @param dic
     *            Script内の変数の辞書
     * 
     * @throws UndefinedVariableException
     *             未定義の変数を使った場合
     */
    public void testEqual(VariableDictionary dic)
            throws UndefinedVariableException {
        // Both sides are expanded before the comparison. An undefined variable throws and leaves
        // the condition as it was.
        if (isMatch(expandVariables(actualValue, dic), expandVariables(
                expectedValue, dic))) {
            condition = Condition.TRUE;
        } else {
            condition = Condition.FALSE;
        }
    }

    private String expandVariables(String value, VariableDictionary dic)
            throws UndefinedVariableException {
        return VariableUtil.expandVariables(value, dic);
    }

    private boolean isMatch(String actual, String expected) {
        log_.debug("value: " + actual + ", compare_to: " + expected
                + ", matching: " + matchingMethod);

        // matching is exact string equality. find is a substring test: "GigabitEthernet0/1" with
        // "Ethernet" gives true, and an empty expected value always gives true. For regex, the
        // expanded compare_to value is the pattern and must cover all of the actual value; an
        // invalid pattern throws PatternSyntaxException here at run time.
        if (matchingMethod.equals("matching")) {
            return actual.equals(expected);
        } else if (matchingMethod.equals("find")) {
            if (actual.indexOf(expected) != -1) {
                return true;
            } else {
                return false;
            }
        } else if (matchingMethod.equals("regex")) {
            return Pattern.matches(expected, actual);
        }

        log_.warn("unknown matching method: " + matchingMethod);
        return false;
    }

    public boolean isContinual() {
        return false;
    }

    public void perform(CommandContext context) throws CommandContextException {
        context.doTestEqual(this);
    }

    @Override
    public String getLineText() {
        // For example, this reads 条件分岐: PENDING before evaluation and 条件分岐: TRUE after a match.
        return "条件分岐: " + condition.toString();
    }

    /**
     * Expanding against the type dictionary serves only to find undefined variables. The true
     * branch is checked before the false branch, and the first failing branch result is returned
     * as-is.
     */
    public CheckResult checkSyntax(CheckContext context,
            VariableTypeDictionary variableTypeDictionary) {

        try {
            VariableUtil.expandVariables(actualValue, variableTypeDictionary);
            VariableUtil.expandVariables(expectedValue, variableTypeDictionary);
        } catch (UndefinedVariableException e) {
            return new CheckResult().fail("未定義の変数です [" + e.getMessage() + "]");
        }

        if (trueBlock != null) {
            CheckResult checkResult = trueBlock.checkSyntax(context,
                    variableTypeDictionary);
            if (!checkResult.isSuccess()) {
                return checkResult;
            }
        }
        if (falseBlock != null) {
            CheckResult checkResult = falseBlock.checkSyntax(context,
                    variableTypeDictionary);
            if (!checkResult.isSuccess()) {
                return checkResult;
            }
        }

        return new CheckResult();
    }

    /**
     * Resets only this object's own state. getChildStatefuls returns an empty list, so the branch
     * blocks are not reached through it.
     */
    public void initialize() {
        condition = Condition.PENDING;
    }

    public List<Stateful> getChildStatefuls() {
        return new ArrayList<Stateful>();
    }

}
