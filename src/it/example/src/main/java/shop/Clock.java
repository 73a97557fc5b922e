/*
 * Clock holds a package-private tick task, an anonymous Runnable whose run does nothing.
 */
package shop;

public class Clock {
	Runnable tick = new Runnable() {
		public void run() {
		}
	};
}
