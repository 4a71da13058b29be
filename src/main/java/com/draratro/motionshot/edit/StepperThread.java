/*
 * Background thread that moves an integer from startValue to endValue every 20 ms. It reports each
 * value to the FaderTextureView through onFadeEnd. cancel stops the loop and reports endValue
 * directly.
 */
package com.draratro.motionshot.edit;

public final class StepperThread extends Thread {
	private int delay;
	private int endValue;
	private boolean inverted;
	private FaderTextureView listener;
	private int startValue;
	private int step;
	private volatile boolean stopped;

	public StepperThread(FaderTextureView listener, int startValue, int endValue, int interval, int duration, boolean inverted) {
		this.listener = listener;
		this.startValue = startValue;
		this.endValue = endValue;
		this.delay = 20;
		this.inverted = inverted;
		// Step per tick so the range is covered within the given duration, at least one unit
		int ticks = duration / this.delay;
		int range = endValue - startValue;
		int step = range / ticks;
		if ((step == 0) && (range > 0)) {
			step = 1;
		} else if ((step == 0) && (range < 0)) {
			step = -1;
		}
		this.step = step;
		this.current = startValue;
	}

    public final void cancel() {
        // The flag is volatile so the loop thread sees it. A value the loop has already computed
        // may still reach the listener after endValue.
        this.stopped = true;
        this.listener.onFadeEnd(this.endValue);
    }

	private int current;
	@Override
	public final void run() {
		// Clamping makes an overshoot land exactly on endValue. For example, 0 to 25 with a step
		// of 12 reports 12, 24, 25, so the loop's equality test ends.
		while ((this.current != this.endValue) && (!this.stopped)) {
			this.current = (this.step + this.current);
			if (this.step > 0) {
				if (this.current < this.startValue)
					this.current = this.startValue;
				if (this.current > this.endValue)
					this.current = this.endValue;
			} else {
				if (this.current > this.startValue)
					this.current = this.startValue;
				if (this.current < this.endValue)
					this.current = this.endValue;
			}
			this.listener.onFadeEnd(this.current);
			try {
				Thread.sleep(this.delay);
			} catch (InterruptedException e) {
			}
		}
	}

}
