package es.av.quizPlatform.ctrl;

/**
 * Holds a worker thread while the game is paused: the thread calls waitIfPaused and blocks there
 * until resume or cancel.
 */
public class ThreadCtrl {

	private boolean paused = false;
	private boolean cancelled = false;

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
		notifyAll();
	}

	public synchronized void cancel() {
		cancelled = true;
		notifyAll();
	}

	public synchronized void waitIfPaused() throws InterruptedException {
		// A loop rather than a single wait, so a thread that wakes while still paused waits again.
		// Once cancel is called, the thread is released for good.
		while (paused && !cancelled) {
			wait();
		}
	}
}
