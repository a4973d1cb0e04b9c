/* Stand-in for Eclipse CDT: holds only the members the mcuide plug-in calls. */
package org.eclipse.cdt.debug.core;

import java.text.MessageFormat;

import org.eclipse.cdt.debug.core.model.ICAddressBreakpoint;
import org.eclipse.cdt.debug.core.model.ICBreakpoint;
import org.eclipse.cdt.debug.core.model.ICBreakpointType;
import org.eclipse.cdt.debug.core.model.ICDynamicPrintf;
import org.eclipse.cdt.debug.core.model.ICFunctionBreakpoint;
import org.eclipse.cdt.debug.core.model.ICLineBreakpoint;
import org.eclipse.cdt.debug.core.model.ICWatchpoint;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * Builds the labels of C/C++ breakpoints. Each part is appended after a space, in the form the
 * DebugCoreMessages texts give, e.g. "main.c [line: 12] [type: Hardware] [ignore count: 2]".
 */
public class CDebugUtils {

	/** The label of a breakpoint; qualified labels name the source by its full path. */
	public static String getBreakpointText(IBreakpoint breakpoint, boolean qualified) throws CoreException {
		try {
			if (breakpoint instanceof ICAddressBreakpoint)
				return getAddressBreakpointText((ICAddressBreakpoint) breakpoint, qualified);
			if (breakpoint instanceof ICFunctionBreakpoint)
				return getFunctionBreakpointText((ICFunctionBreakpoint) breakpoint, qualified);
			if (breakpoint instanceof ICLineBreakpoint)
				return getLineBreakpointText((ICLineBreakpoint) breakpoint, qualified);
			if (breakpoint instanceof ICWatchpoint)
				return getWatchpointText((ICWatchpoint) breakpoint, qualified);
			Object message = breakpoint.getMarker().getAttribute(IMarker.MESSAGE);
			return message != null ? message.toString() : ""; //$NON-NLS-1$
		} catch (CoreException e) {
			IMarker marker = breakpoint.getMarker();
			if (marker != null && marker.exists()) {
				CDebugCorePlugin.log(e);
				return DebugCoreMessages.getString("CDebugUtils.exception_occurred"); //$NON-NLS-1$
			}
			return DebugCoreMessages.getString("CDebugUtils.breakpoint_deleted"); //$NON-NLS-1$
		}
	}

	protected static String getLineBreakpointText(ICLineBreakpoint breakpoint, boolean qualified) throws CoreException {
		StringBuffer label = new StringBuffer();
		appendSourceName(breakpoint, label, qualified);
		appendLineNumber(breakpoint, label);
		if (breakpoint instanceof ICDynamicPrintf)
			appendPrintfString((ICDynamicPrintf) breakpoint, label);
		appendBreakpointType(breakpoint, label);
		appendExtensionMessage(breakpoint, label);
		appendIgnoreCount(breakpoint, label);
		appendCondition(breakpoint, label);
		return label.toString();
	}

	protected static String getAddressBreakpointText(ICAddressBreakpoint breakpoint, boolean qualified) throws CoreException {
		StringBuffer label = new StringBuffer();
		appendSourceName(breakpoint, label, qualified);
		appendAddress(breakpoint, label);
		appendBreakpointType(breakpoint, label);
		appendExtensionMessage(breakpoint, label);
		appendIgnoreCount(breakpoint, label);
		appendCondition(breakpoint, label);
		return label.toString();
	}

	protected static String getFunctionBreakpointText(ICFunctionBreakpoint breakpoint, boolean qualified) throws CoreException {
		StringBuffer label = new StringBuffer();
		appendSourceName(breakpoint, label, qualified);
		appendFunction(breakpoint, label);
		appendBreakpointType(breakpoint, label);
		appendExtensionMessage(breakpoint, label);
		appendIgnoreCount(breakpoint, label);
		appendCondition(breakpoint, label);
		return label.toString();
	}

	protected static String getWatchpointText(ICWatchpoint watchpoint, boolean qualified) throws CoreException {
		StringBuffer label = new StringBuffer();
		appendSourceName(watchpoint, label, qualified);
		appendWatchExpression(watchpoint, label);
		appendExtensionMessage(watchpoint, label);
		appendIgnoreCount(watchpoint, label);
		appendCondition(watchpoint, label);
		return label.toString();
	}

	/** Appends the source file: its last segment, or its full path when qualified. */
	protected static StringBuffer appendSourceName(ICBreakpoint breakpoint, StringBuffer label, boolean qualified) throws CoreException {
		String handle = breakpoint.getSourceHandle();
		if (!isEmpty(handle)) {
			Path path = new Path(handle);
			if (path.isValidPath(handle) && path.segmentCount() > 0)
				label.append(qualified ? path.toOSString() : path.lastSegment());
		}
		return label;
	}

	/** Appends "[line: n]" for a line number above 0. */
	protected static StringBuffer appendLineNumber(ICLineBreakpoint breakpoint, StringBuffer label) throws CoreException {
		int lineNumber = breakpoint.getLineNumber();
		if (lineNumber > 0)
			appendFormatted(label, "CDebugUtils.0", Integer.toString(lineNumber)); //$NON-NLS-1$
		return label;
	}

	protected static StringBuffer appendAddress(ICAddressBreakpoint breakpoint, StringBuffer label) throws CoreException {
		String address = breakpoint.getAddress();
		if (!isEmpty(address))
			appendFormatted(label, "CDebugUtils.6", address); //$NON-NLS-1$
		return label;
	}

	protected static StringBuffer appendFunction(ICFunctionBreakpoint breakpoint, StringBuffer label) throws CoreException {
		String function = breakpoint.getFunction();
		if (!isEmpty(function))
			appendFormatted(label, "CDebugUtils.7", function.trim()); //$NON-NLS-1$
		return label;
	}

	protected static StringBuffer appendPrintfString(ICDynamicPrintf dprintf, StringBuffer label) throws CoreException {
		String printf = dprintf.getPrintfString();
		if (!isEmpty(printf))
			appendFormatted(label, "CDebugUtils.printfString", printf); //$NON-NLS-1$
		return label;
	}

	/** Appends "[type: Software]", "[type: Hardware/Temporary]" and the like; REGULAR adds nothing. */
	protected static StringBuffer appendBreakpointType(ICBreakpoint breakpoint, StringBuffer label) throws CoreException {
		if (breakpoint instanceof ICBreakpointType) {
			int type = ((ICBreakpointType) breakpoint).getType();
			String typeString = ""; //$NON-NLS-1$
			if ((type & ICBreakpointType.HARDWARE) != 0)
				typeString = DebugCoreMessages.getString("CDebugUtils.Hardware"); //$NON-NLS-1$
			else if ((type & ICBreakpointType.SOFTWARE) != 0)
				typeString = DebugCoreMessages.getString("CDebugUtils.Software"); //$NON-NLS-1$
			if ((type & ICBreakpointType.TEMPORARY) != 0) {
				if (typeString.length() > 0)
					typeString += "/"; //$NON-NLS-1$
				typeString += DebugCoreMessages.getString("CDebugUtils.Temporary"); //$NON-NLS-1$
			}
			if (typeString.length() > 0)
				appendFormatted(label, "CDebugUtils.8", typeString); //$NON-NLS-1$
		}
		return label;
	}

	/** The stand-in has no breakpoint extensions, so there is no extension message to append. */
	protected static StringBuffer appendExtensionMessage(ICBreakpoint breakpoint, StringBuffer label) throws CoreException {
		return label;
	}

	/** Appends "[ignore count: n]" for a count above 0. */
	protected static StringBuffer appendIgnoreCount(ICBreakpoint breakpoint, StringBuffer label) throws CoreException {
		int ignoreCount = breakpoint.getIgnoreCount();
		if (ignoreCount > 0)
			appendFormatted(label, "CDebugUtils.4", Integer.toString(ignoreCount)); //$NON-NLS-1$
		return label;
	}

	/** Appends "[condition: c]" for a condition that is not blank. */
	protected static StringBuffer appendCondition(ICBreakpoint breakpoint, StringBuffer label) throws CoreException {
		String condition = breakpoint.getCondition();
		if (!isEmpty(condition))
			appendFormatted(label, "CDebugUtils.5", condition.trim()); //$NON-NLS-1$
		return label;
	}

	/** Appends "[expression: 'e']". */
	protected static StringBuffer appendWatchExpression(ICWatchpoint watchpoint, StringBuffer label) throws CoreException {
		String expression = watchpoint.getExpression();
		if (!isEmpty(expression))
			appendFormatted(label, "CDebugUtils.1", expression); //$NON-NLS-1$
		return label;
	}

	private static void appendFormatted(StringBuffer label, String key, String argument) {
		label.append(' ');
		label.append(MessageFormat.format(DebugCoreMessages.getString(key), argument));
	}

	private static boolean isEmpty(String string) {
		return string == null || string.trim().length() == 0;
	}
}
