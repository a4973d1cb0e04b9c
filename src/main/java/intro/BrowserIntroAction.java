/*
 * Runs explorer with the intro link's "param1" value as a single argument, waits for it to exit,
 * then destroys it. A missing or empty value starts nothing.
 */
package intro;

import java.util.Properties;

import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;

public class BrowserIntroAction implements IIntroAction {

	@Override
	public void run(

			IIntroSite site,
			Properties params) {

		// Any exception, including an interrupted wait, is only printed.
		String param1Value = params.getProperty( "param1" );
		if( param1Value != null && ! param1Value.isEmpty()) {
			try {
				Process process = Runtime.getRuntime().exec(new String[] { "explorer", param1Value });
				// Destroyed whatever the exit code, which closes the process's streams.
				process.waitFor();
				if( process != null) process.destroy();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

}
