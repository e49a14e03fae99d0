// Stand-in for SMSSDK: EventHandler, told the result of each SMSSDK request.
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
