package voss.configurator.remote;

/**
 * RemotePublisherのサブスクライバに通知されるイベント。
 * このイベントを受信するとRemotePublisher自体はdestroy
 * されているのでRemoteEventDispatcher側の該当ProxyPublisherは
 * 削除されます。
 */
public class DestroyRemotePublisherEvent
    implements Event {
}
