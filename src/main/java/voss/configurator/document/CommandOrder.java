/*
 * Compiles each child element of an order element into an interpreter and keeps them in document
 * order. The interpreter compiled from a target_command element is also kept as the target, and
 * construction fails without one. isMatch tells whether any script command in a list matches the
 * target. isValid checks that all compiled templates, the target included, match script commands
 * in the same relative order. It shares one iterator across the templates, so each search resumes
 * after the previous match.
 */
package voss.configurator.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import voss.configurator.interpreter.CompileException;
import voss.configurator.interpreter.Context;
import voss.configurator.interpreter.Interpreter;
import voss.configurator.interpreter.TemplateCompiler;

/**
 * 設定内コマンドの、実行順序を規定する。<br/>
 *
 */
public class CommandOrder {
    private List commandInterpreterList_ = new ArrayList();
    private Interpreter targetInterpreter_;

    /**
     * 設定読込。<br/>
     * targetの存在しない設定はエラー
     * @param order
     * @throws DocumentException Orderの設定内容が、不正の場合
     */
    public CommandOrder(Element order) throws DocumentException {
        // Only element children are compiled; text and comment nodes between them are skipped.
        NodeList nodeList = order.getChildNodes();
        for(int i = 0 ; i < nodeList.getLength() ; ++i) {
            if (nodeList.item(i) instanceof Element) {
                commandInterpreterList_.add(create((Element)nodeList.item(i)));
            }
        }
        if (targetInterpreter_ == null) {
            throw new DocumentException("Not define target element");
        }
    }

    public Interpreter getTarget() {
        return targetInterpreter_;
    }

    private Interpreter create(Element element) throws DocumentException {
        String body = DocumentUtil.getNormalizeBody(element);
        Interpreter result; 
        try {
            result = new TemplateCompiler(body).compile();
        } catch (CompileException e) {
            throw new DocumentException
            ("template"+ "コンパイル失敗 body\"" + body + "\"(" + e.getMessage() + ")");
        }
        // When several target_command elements exist, the last one becomes the target, but every
        // one stays in the ordered list.
        if (element.getTagName().equals("target_command")) {
            targetInterpreter_ = result;
        }
        return result;
    }

    public CheckResult isValid(Collection commandList, Map typeDictionary) {
        Iterator i = commandInterpreterList_.iterator();
        // One iterator serves every template, so a command consumed while searching for one
        // template cannot match a later one. For example, templates [A, T] against commands [T, A]
        // find A at the second command, which leaves nothing for T, and the check fails.
        Iterator commandListIterator = commandList.iterator();

        while(i.hasNext()) {
            Interpreter interpreter = (Interpreter)i.next();
            if (!find(interpreter, commandListIterator, typeDictionary)) {
                return new CheckResult("コマンド'" + interpreter + "'が見つかりません。",
                        CheckResult.RESULT_OTHER_ERROR);
            }
        }

        return new CheckResult();
    }

    private boolean find(Interpreter interpreter, Iterator commandListIterator, Map typeDictionary) {
        while(commandListIterator.hasNext()) {
            Object o =  commandListIterator.next();
            // Non-script commands are consumed and skipped without being compared.
            if (o instanceof ScriptCommand) {
                ScriptCommand scriptCommand = (ScriptCommand)o;
                if (interpreter.isMatch(new Context(scriptCommand.getCommand(), typeDictionary))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * targetにマッチするCommandオブジェクトが、Collection内に存在するか
     * @param commandList
     * @param typeDictionary
     * @return
     */
    public boolean isMatch(Collection commandList, Map typeDictionary) {
        // Starts a new iteration over the whole collection, so the target's position does not
        // matter here.
        Iterator i = commandList.iterator();
        while(i.hasNext()) {
            Object o = i.next();
            if (o instanceof ScriptCommand) {
                ScriptCommand scriptCommand = (ScriptCommand)o;
                if (targetInterpreter_.isMatch(new Context(scriptCommand.getCommand(), typeDictionary))) {
                    return true;
                }
            }
        }

        return false;
    }
}
