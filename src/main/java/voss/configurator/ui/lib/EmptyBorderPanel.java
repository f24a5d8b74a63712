/*
 * A panel with BorderLayout and an empty border of the given top, left, bottom and right pixel
 * widths, which reserves that space around any content without drawing anything.
 */
package voss.configurator.ui.lib;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * 指定したサイズの境界を持つパネル。<br>
 * <code>BoxLayout</code>などで、サイズを指定するためのパネルとして使用できる。
 */
public class EmptyBorderPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * インスタンスを構築する。
     */
    public EmptyBorderPanel(int top,int left,int bottom,int right) {
        super();
        this.setLayout(new BorderLayout());
            this.setBorder(BorderFactory.createEmptyBorder(top,left,bottom,right));
    }

}
