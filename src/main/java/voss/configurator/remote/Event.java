package voss.configurator.remote;

import java.io.Serializable;

/**
 * RemotePublisherから配信されるイベント。
 * サービス毎にイベントクラスを定義することとなります。
 * RMIを介するためSerializableである必要があります。
 */
public interface Event
    extends Serializable {
}
