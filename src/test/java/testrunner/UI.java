package testrunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/** Runs test code on the UI thread and answers the dialogs that it opens. */
public final class UI {

	public interface Action {
		void run() throws Exception;
	}

	private UI() {
	}

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	/** Waits until the workbench window is open and the early start-up contributions have run. */
	public static void waitForStartup() throws Exception {
		while (!PlatformUI.isWorkbenchRunning() || sync(() -> PlatformUI.getWorkbench().getWorkbenchWindowCount()) == 0) {
			Thread.sleep(200);
		}
		Job.getJobManager().join("earlyStartup", null);
	}

	public static <T> T sync(Callable<T> callable) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		Error[] error = new Error[1];
		display().syncExec(() -> {
			try {
				result[0] = callable.call();
			} catch (Exception e) {
				failure[0] = e;
			} catch (Error e) {
				error[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		if (error[0] != null) {
			throw error[0];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	public static void run(Action action) throws Exception {
		sync(() -> {
			action.run();
			return null;
		});
	}

	/**
	 * Runs the action on the UI thread; each dialog it opens is answered with the button labelled
	 * answer (the default button where answer is null or not found) and its texts are returned, one
	 * string a dialog.
	 */
	public static List<String> dialogs(String answer, Action action) throws Exception {
		Watcher watcher = watch(answer);
		try {
			run(action);
		} finally {
			watcher.stop();
		}
		return watcher.texts;
	}

	/** Starts answering dialogs opened from now on, from any thread, until stop. */
	public static Watcher watch(String answer) throws Exception {
		Watcher watcher = new Watcher(answer);
		run(watcher::start);
		return watcher;
	}

	/** Waits, letting the UI thread run, until the condition holds or the time is out. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(sync(condition))) {
				return true;
			}
			Thread.sleep(100);
		}
		return Boolean.TRUE.equals(sync(condition));
	}

	public static final class Watcher implements Runnable {
		private final String answer;
		private final Set<Shell> known = new HashSet<Shell>();
		public final List<String> texts = new ArrayList<String>();
		private volatile boolean active = true;

		private Watcher(String answer) {
			this.answer = answer;
		}

		private void start() {
			known.addAll(Arrays.asList(display().getShells()));
			display().timerExec(50, this);
		}

		public List<String> stop() throws Exception {
			Thread.sleep(300);
			active = false;
			return texts;
		}

		public void run() {
			if (!active) {
				return;
			}
			for (Shell shell : display().getShells()) {
				if (!shell.isDisposed() && shell.isVisible() && known.add(shell)) {
					StringBuilder text = new StringBuilder(shell.getText());
					collect(shell, text);
					synchronized (texts) {
						texts.add(text.toString());
					}
					Button button = find(shell);
					if (button == null) {
						shell.close();
					} else {
						button.notifyListeners(SWT.Selection, new Event());
					}
				}
			}
			display().timerExec(50, this);
		}

		private Button find(Composite parent) {
			for (Control child : parent.getChildren()) {
				if (answer != null && child instanceof Button
						&& answer.equals(((Button) child).getText().replace("&", ""))) {
					return (Button) child;
				}
				if (child instanceof Composite) {
					Button found = find((Composite) child);
					if (found != null) {
						return found;
					}
				}
			}
			return parent instanceof Shell ? ((Shell) parent).getDefaultButton() : null;
		}

		private static void collect(Composite parent, StringBuilder text) {
			for (Control child : parent.getChildren()) {
				if (child instanceof Label) {
					text.append('\n').append(((Label) child).getText());
				} else if (child instanceof Text) {
					text.append('\n').append(((Text) child).getText());
				} else if (child instanceof Link) {
					text.append('\n').append(((Link) child).getText());
				}
				if (child instanceof Composite) {
					collect((Composite) child, text);
				}
			}
		}
	}
}
