package voss.configurator.ui.model.cell;

import java.io.Serializable;

/**
 * セル.
 * 
 */
public interface Cell extends Serializable {
}
