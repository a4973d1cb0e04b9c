/*
 * Builds display labels for C/C++ breakpoints. getBreakpointText picks a text builder by
 * breakpoint interface. Line breakpoints go to this class's getLineBreakpointText, which assembles
 * the label piece by piece and calls appendBreakpointType to add a type word, including
 * "Automatic" for type value 8. The methods are static, so calls bind at compile time: callers
 * must call MRSCDebugUtils.getBreakpointText to get the automatic type in the label.
 */
package breakpoint;

import java.text.MessageFormat;

import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.core.DebugCoreMessages;
import org.eclipse.cdt.debug.core.model.ICAddressBreakpoint;
import org.eclipse.cdt.debug.core.model.ICBreakpoint;
import org.eclipse.cdt.debug.core.model.ICBreakpointType;
import org.eclipse.cdt.debug.core.model.ICDynamicPrintf;
import org.eclipse.cdt.debug.core.model.ICFunctionBreakpoint;
import org.eclipse.cdt.debug.core.model.ICLineBreakpoint;
import org.eclipse.cdt.debug.core.model.ICWatchpoint;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * Extends CDebugUtils so that breakpoint labels also name the automatic breakpoint type.
 */
@SuppressWarnings("restriction")
public class MRSCDebugUtils extends CDebugUtils {
	
	// Builds the label of a breakpoint, using the local getLineBreakpointText for line breakpoints
	public static String getBreakpointText( IBreakpoint breakpoint, boolean verbose ) throws CoreException {
		try {
			// The first matching interface wins, so this order matters for a breakpoint that
			// implements more than one of these interfaces.
			if ( breakpoint instanceof ICAddressBreakpoint )
				return getAddressBreakpointText( (ICAddressBreakpoint)breakpoint, verbose );
			else if ( breakpoint instanceof ICFunctionBreakpoint )
				return getFunctionBreakpointText( (ICFunctionBreakpoint)breakpoint, verbose );
			else if ( breakpoint instanceof ICLineBreakpoint )
				return getLineBreakpointText( (ICLineBreakpoint)breakpoint, verbose );
			else if ( breakpoint instanceof ICWatchpoint )
				return getWatchpointText( (ICWatchpoint)breakpoint, verbose );
			// Any other breakpoint kind is labelled with its marker's MESSAGE attribute, or with
			// an empty string when that attribute is unset.
			Object message = breakpoint.getMarker().getAttribute( IMarker.MESSAGE );
			return ( message != null ) ? message.toString() : "";
		}
		catch( CoreException e ) {
			// Check if the marker has been deleted.
			IMarker marker = breakpoint.getMarker();
			// An exception on a marker that still exists is logged and reported as a generic error
			// text. A null or already deleted marker is not logged and gets the "breakpoint
			// deleted" text instead.
			if ( marker != null && marker.exists() ) {
				CDebugCorePlugin.log( e );
				return DebugCoreMessages.getString( "CDebugUtils.exception_occurred" ); //$NON-NLS-1$
	}
			return DebugCoreMessages.getString( "CDebugUtils.breakpoint_deleted" ); //$NON-NLS-1$
}
	} 


	// Builds the label of a line breakpoint, including its breakpoint type
	protected static String getLineBreakpointText( ICLineBreakpoint breakpoint, boolean qualified ) throws CoreException {
		// Pieces are appended in a fixed order: source name, line number, printf string (dynamic
		// printf only), type, extension message, ignore count, condition.
		StringBuffer label = new StringBuffer();
		appendSourceName( breakpoint, label, qualified );
		appendLineNumber( breakpoint, label );
		if ( breakpoint instanceof ICDynamicPrintf ) {
			appendPrintfString( (ICDynamicPrintf)breakpoint, label );
	}
		appendBreakpointType( breakpoint, label );
		appendExtensionMessage( breakpoint, label );
		appendIgnoreCount( breakpoint, label );
		appendCondition( breakpoint, label );
		return label.toString();
	} 
	
	// Appends the breakpoint type; type 8 is shown as 'Automatic'
	protected static StringBuffer appendBreakpointType( ICBreakpoint breakpoint, StringBuffer label) throws CoreException {
		// Breakpoints that do not carry a type leave the label unchanged.
		if (breakpoint instanceof ICBreakpointType) {			
			String typeString = "";
			int type = (( ICBreakpointType)breakpoint).getType();
			// The temporary bit is masked off before the switch, so a temporary hardware
			// breakpoint still matches HARDWARE. The bit is tested separately below. For example,
			// HARDWARE|TEMPORARY gives the Hardware text, then "/", then the Temporary text.
			switch (type & ~ICBreakpointType.TEMPORARY) {
				case ICBreakpointType.SOFTWARE:
					typeString = DebugCoreMessages.getString( "CDebugUtils.Software" ); //$NON-NLS-1$
					break;
				case ICBreakpointType.HARDWARE:
					typeString = DebugCoreMessages.getString( "CDebugUtils.Hardware" ); //$NON-NLS-1$
					break;
				case 8: // automatic breakpoint
					typeString = "Automatic";
					break;
				default:
					break;
			}
			// The "/" is added only when a base type word was found. A temporary breakpoint of an
			// unmatched type therefore shows only the Temporary text.
			if ((type & ICBreakpointType.TEMPORARY) != 0) {
				if (typeString.length() > 0)
					typeString += "/"; //$NON-NLS-1$ //$NON-NLS-2$
				typeString += DebugCoreMessages.getString( "CDebugUtils.Temporary" ); //$NON-NLS-1$
}
			// An unmatched type without the temporary bit yields an empty string, and nothing is
			// appended.
			if ( typeString.length() > 0 ) {
				label.append( ' ' );
				// The type text is placed into the CDebugUtils.8 message pattern, preceded by a
				// space.
				label.append( MessageFormat.format( DebugCoreMessages.getString( "CDebugUtils.8" ), new String [] { typeString } ) ); //$NON-NLS-1$
			}
		}
		return label;
	}	
}
