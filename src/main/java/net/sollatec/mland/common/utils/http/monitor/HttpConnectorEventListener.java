package net.sollatec.mland.common.utils.http.monitor;

/**
 * Invoked from the monitor's run loop, not by the code that posted the event.
 */
public interface HttpConnectorEventListener {
	/**
	 * 当有来自HttpConnector的事件触发时，该方法被调用。<br>
	 * @param event 事件
	 * @return 无返回值
	 */
	public void onHttpConnectorEvent(HttpConnectorEvent event);
}
