/*
 * Shows a splash panel with the solution path stored as a persistent property on the workspace
 * root, then lets startup go on. init fixes a minimum splash size, lets the base handler set up
 * the shell, applies a fill layout and builds the controls, then pumps display events until
 * isAuthenticated is true. createUI sets that flag at its end, after the property read and a short
 * pause.
 */
package autoStart;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.splash.AbstractSplashHandler;

public class MRSSplashHandler extends AbstractSplashHandler {

	private Composite loginComposite;

	private Text textShowSln;

	private boolean isAuthenticated = false;

	@Override
	public void init(Shell splash) {

		// To make our splash win bigger
		splash.setMinimumSize(new Point(400, 165));

		super.init(splash);
		configureUISplash();

		createUI();
		createUIListeners();

		splash.layout(true);

		// Keeps the splash open by dispatching events, and sleeping when none are pending, until
		// the flag turns true.
		while (!isAuthenticated) {
			if (!splash.getDisplay().readAndDispatch())
				splash.getDisplay().sleep();
		}

	}

	private void createUIListeners() {
	}

	/**
	 * Points the OSGi instance area at the given path and sets the flag so the wait loop in init
	 * ends.
	 */
	private void handleButtonOKWidgetSelected(String strSlnPath) {
		ConfigurationScope.INSTANCE.getNode("org.eclipse.ui.ide"); //$NON-NLS-1$
		System.setProperty("osgi.instance.area", strSlnPath);
		isAuthenticated = true;
	}

	private void createUI() {
		
		loginComposite = new Composite(getSplash(), SWT.BORDER);
		// With no layout, children keep the absolute bounds set on them.
		loginComposite.setLayout(null);

		textShowSln = new Text(loginComposite, SWT.NONE);
		textShowSln.setBounds(300, 228, 150, 30);

		ConfigurationScope.INSTANCE.getNode("org.eclipse.ui.ide"); //$NON-NLS-1$
		String strSlnPath = "";
		try {
			strSlnPath = ResourcesPlugin.getWorkspace().getRoot().getPersistentProperty(new QualifiedName("workspaceAttr", "solution"));

			if( strSlnPath != null )
			{
				final Font font = new Font(null, "Microsoft YaHei UI", 10, SWT.BOLD);
				textShowSln.setFont(font);
				// The font holds a native resource, so it is released when the text control is
				// disposed.
				textShowSln.addDisposeListener(e -> font.dispose());
				textShowSln.setText(strSlnPath);
			}
			// Blocks the UI thread for 500 ms.
			Thread.sleep(500);

		} catch (Exception e) {
			e.printStackTrace();
		}
		isAuthenticated = true;
	}

	private void configureUISplash() {

		// Let the splash's children inherit its background
		FillLayout layout = new FillLayout();
		getSplash().setLayout(layout);
		getSplash().setBackgroundMode(SWT.INHERIT_DEFAULT);
	}

}
