/*
 * Shared holder linking a log text panel with a keyword highlight panel; LogTextPanel's find and
 * highlight methods read their search pattern through getKeyWordHighlightPanel.
 */
package voss.configurator.ui.logsearcher.view;

public class LogTextPanels {
	
    private LogTextPanel logTextPanel;
    
    private KeyWordHighlightPanel keyWordHighlightPanel;
    
    public LogTextPanel getLogTextPanel() {
        return logTextPanel;
    }

    public void setLogTextPanel(LogTextPanel logTextPanel) {
        this.logTextPanel = logTextPanel;
    }

    /**
     * Returns null until setKeyWordHighlightPanel is called, so LogTextPanel's find and highlight
     * methods rely on that call coming first.
     */
    public KeyWordHighlightPanel getKeyWordHighlightPanel() {
        return keyWordHighlightPanel;
    }

    public void setKeyWordHighlightPanel(KeyWordHighlightPanel keyWordHighlightPanel) {
        this.keyWordHighlightPanel = keyWordHighlightPanel;
    }



}
