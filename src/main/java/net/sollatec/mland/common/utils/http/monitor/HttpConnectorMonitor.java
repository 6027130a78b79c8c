/*
 * Holds HttpConnectorEvents in a queue and delivers them to registered listeners from the thread
 * that executes run. Any thread can post with createEvent, which needs no lock because the queue
 * is concurrent. run drains the queue each pass and then sleeps for timeout milliseconds. Delivery
 * and listener changes share the object's lock, so a listener is never added or removed in the
 * middle of a delivery. setSignal controls the loop, and state reports whether it is running,
 * paused or stopped.
 */
package net.sollatec.mland.common.utils.http.monitor;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * http连接的监视器。<br>
 * 
 * 用于管理由HttpConnector的运行而触发的各种事件<br>
 * 
 */

public class HttpConnectorMonitor implements Runnable {
	
	//监视器的当前状态
	public final static int STATE_STOP = 0; 				//停止
	public final static int STATE_PAUSE = 1;				//暂停
	public final static int STATE_RUNNING = 2;			//正在运行
	
	//外部传给监视器的信号
	public final static int SIGNAL_STOP = 0;				//立刻停止
	public final static int SIGNAL_STOPAFTEREVENT = 1;	//处理完所有的事件后停止
	public final static int SIGNAL_PAUSE = 2;				//暂停，表示不处理事件
	/**
	 * This signal is the initial one, so run starts delivering at once; any value other than STOP,
	 * PAUSE or STOPAFTEREVENT acts the same way.
	 */
	public final static int SIGNAL_START = 3;				//启动,初始状态为立刻启动
	
	//监视器的当前状态
	private volatile int state = STATE_STOP;
	//监视器的信号
	private volatile int signal = SIGNAL_START;
	
	public final static int WAITING_TIMEOUT = 100;			//引发本线程休眠的默认时间，单位毫秒
	/**
	 * This is the sleep between passes, and setTimeout is the only way to change it.
	 */
	private int timeout = WAITING_TIMEOUT;
	
	//事件侦听者列表
	private ArrayList<HttpConnectorEventListener> eventListenerList = new ArrayList<HttpConnectorEventListener>();
	
	//事件队列
	private ConcurrentLinkedQueue<HttpConnectorEvent> eventQueue = new ConcurrentLinkedQueue<HttpConnectorEvent>();

	/**
	 * 为监视器增加事件监听者，可以增加多个不同的监听者。<br>
	 * 
	 * @param eventListener 监听者
	 * @return 无返回值
	 */
	public synchronized void addEventListener(HttpConnectorEventListener eventListener){
		// Listeners are compared by identity, so registering the same object twice has no effect,
		// and null is ignored.
		if (eventListener != null){
			for (int i = 0; i < eventListenerList.size(); i ++){
				if (eventListenerList.get(i) == eventListener)
					return;
			}
			eventListenerList.add(eventListener);
		}else{
			return;
		}
	}
	
	/**
	 * 删除事件监听者。<br>
	 * @param eventListener 监听者
	 * @return 无返回值
	 */
	public synchronized void delEventListener(HttpConnectorEventListener eventListener){
		if (eventListener != null){
			eventListenerList.remove(eventListener);
		}else{
			return;
		}
	}
	
	/**
	 * 删除所有的事件监听者。<br>
	 * @return 无返回值
	 */
	public synchronized void delAllEventListener(){
		eventListenerList = null;
		eventListenerList = new ArrayList<HttpConnectorEventListener>();
	}

	/**
	 * 为监视器投递事件。<br>
	 * 	
	 * @param event 事件
	 * @return 无返回值
	 */
	public void createEvent(HttpConnectorEvent event){
		if (event == null) return;
		
		// Events may be posted before run starts; they wait in the queue until the first pass.
		eventQueue.add(event);
	}
	
	/**
	 * 通知所有的监听者发生了一个事件。<br>
	 * 
	 * @param event 事件
	 * @return 无返回值
	 */ 
	private synchronized void fireEvent(HttpConnectorEvent event){
		if (event == null) return;
		// Listeners are called on the monitor thread while the lock is held, so a slow listener
		// delays the rest and the draining of the queue.
		if (eventListenerList == null ||(eventListenerList.isEmpty())) return;
		for (int i = 0; i < eventListenerList.size(); i ++){
			if (eventListenerList.get(i) != null){
				eventListenerList.get(i).onHttpConnectorEvent(event);
			}
		}
	}
	
	public void run() {
		state = STATE_RUNNING;
		while(true){
			// The signal is read once per pass, so STOP takes effect within about one sleep and
			// leaves any queued events undelivered.
			if (signal == SIGNAL_STOP){
				state = STATE_STOP;
				break;
			}else if(signal != SIGNAL_PAUSE){
				//从队列中取出并且触发事件。
				state = STATE_RUNNING;
				HttpConnectorEvent event = eventQueue.poll();
				while(event != null){
					fireEvent(event);
					event = eventQueue.poll();
				}
				// This check comes after the drain, so every event queued before this pass is
				// delivered before the loop exits.
				if (signal == SIGNAL_STOPAFTEREVENT){
					state = STATE_STOP;
					break;
				}
			}else{
				state = STATE_PAUSE;
			}
			try {
				// An interrupt is printed and the loop goes on, so only a signal ends it.
				Thread.sleep(timeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}//休眠一定时间。
		}
	}
	
	public int getState(){
		return this.state;
	}
	
	public int getSignal(){
		return this.signal;
	}
	
	public void setSignal(int signal){
		this.signal = signal;
	}
	
	public int getTimeout(){
		return this.timeout;
	}
	
	/**
	 * 当监视器的发出事件较为频繁时，可以适当延长timeout
	 * <br> timeout > WAITING_TIMEOUT && timeout < 1000
	 * @param timeout 休眠时间
	 */
	public void setTimeout(int timeout){
		// Both bounds are exclusive: 500 is accepted, while 100, 1000 or 50 are ignored and the
		// previous value is kept.
		if (timeout > WAITING_TIMEOUT && timeout < 1000)
			this.timeout = timeout;
	}
}
