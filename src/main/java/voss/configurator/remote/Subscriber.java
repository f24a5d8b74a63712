package voss.configurator.remote;

/**
 * Publisherがサブジェクトとする、VOSSClient上のObjectのインタフェースです。
 * Publisherは登録されたこのインタフェースにイベントを配信します。
 */
public interface Subscriber {
	/**
	 * Publisherから配信されたイベントが通知されます。
	 * @param event
	 */
    public void notifyEvent(Event event);

    /**
     * PublisherにsubscribeされたSubscriberがイベントを受け取れる状態になったことを
     * 通知します。
     * 特に、RemoteEventDispatcherによってsubscribeされた場合にはRMIクライアントStubが
     * 渡されます。
     * @param subscribable
     */
    public void initialize(Object subscribable);

}
