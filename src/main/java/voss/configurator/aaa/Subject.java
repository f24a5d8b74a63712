package voss.configurator.aaa;

import java.io.Serializable;

/**
 * subject(検閲対象)
 */

public interface Subject extends Serializable {

}
