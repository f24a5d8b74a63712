/*
 * A JList that, whenever its model reports changed contents, scrolls so the changed cells are
 * visible. The listener follows the list from model to model.
 */
package voss.configurator.ui.lib;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * 変更された要素にスクロールするリスト
 */
public class AutoScrollList extends JList {

    private ListDataListener autoScrollAction = new AutoScrollAction(this);

    /**
     * {@inheritDoc}
     */
    public void setModel(ListModel model) {

        // The old model must be read before super.setModel replaces it, so the listener can be
        // detached from it.
        ListModel oldModel = getModel();
        super.setModel(model);
        oldModel.removeListDataListener(autoScrollAction);
        // Removing before adding keeps exactly one registration when the same model is set again.
        model.removeListDataListener(autoScrollAction);
        model.addListDataListener(autoScrollAction);
    }

    /**
     * データが変更されると変更された要素にスクロールするためのアクション
     */
    static private class AutoScrollAction implements ListDataListener {

        private JList list;

        /**
         * インスタンスを構築する。
         */
        public AutoScrollAction(AutoScrollList list) {

            this.list = list;
        }

        public void contentsChanged(ListDataEvent e) {

            list.scrollRectToVisible(list.getCellBounds(e.getIndex0(), e.getIndex1()));
        }

        public void intervalAdded(ListDataEvent e) {
            // 何もしない
        }

        public void intervalRemoved(ListDataEvent e) {
            // 何もしない
        }
    }
}
