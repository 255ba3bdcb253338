/*
 * Turns any throwable into a user-facing message, or a state code with a message. It walks to the
 * innermost cause and hands it to the exception service registered for that exact class name.
 * Services are found once through ServiceLoader when the class loads, and kept in a shared map
 * keyed by class name.
 */
package com.lc.ibps.base.core.util;

import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.springframework.data.util.Pair;

/**
 * 异常解析工具类，按根异常的类名交给注册的异常解析服务
 */
public class ExceptionUtil {

	private static final Map<String, AbstractSpiExceptionService> SERVICES = new HashMap<String, AbstractSpiExceptionService>();

	static {
		// When two services report the same class name, the one loaded later replaces the earlier
		// one in the map.
		for (AbstractSpiExceptionService service : ServiceLoader.load(AbstractSpiExceptionService.class)) {
			SERVICES.put(service.getClassName(), service);
		}
	}

	public static String analysisCause(Throwable e) {
		Throwable root = getRootCause(e);
		AbstractSpiExceptionService service = getService(root);
		if (null == service) {
			return root.getMessage();
		}
		// The cast selects the Exception overload when the root is one; any other Throwable goes
		// to the Throwable overload.
		return root instanceof Exception ? service.doAnalysis((Exception) root) : service.doAnalysis(root);
	}

	public static Pair<Integer, String> analysisCauseWithState(Throwable e) {
		Throwable root = getRootCause(e);
		AbstractSpiExceptionService service = getService(root);
		if (null == service) {
			// A root class with no registered service gets state -500 and the raw root message,
			// which may be null.
			return Pair.of(-500, root.getMessage());
		}
		return root instanceof Exception ? service.doAnalysisWithState((Exception) root) : service.doAnalysisWithState(root);
	}

	private static AbstractSpiExceptionService getService(Throwable root) {
		// The lookup matches the exact runtime class name, so a subclass of a registered exception
		// finds no service.
		return SERVICES.get(root.getClass().getName());
	}

	private static Throwable getRootCause(Throwable e) {
		Throwable root = e;
		while (null != root.getCause()) {
			root = root.getCause();
		}
		return root;
	}
}
