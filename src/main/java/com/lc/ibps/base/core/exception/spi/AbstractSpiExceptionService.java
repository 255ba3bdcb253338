/*
 * Contract for a pluggable analyser named by the exception class it handles; each analysis yields
 * a message, or a Pair of an integer state and a message.
 */
package com.lc.ibps.base.core.exception.spi;

import org.springframework.data.util.Pair;

/**
 * 异常解析服务，通过{@link java.util.ServiceLoader}注册
 */
public abstract class AbstractSpiExceptionService {

	/**
	 * 解析的异常类名
	 */
	public abstract String getClassName();

	public abstract String doAnalysis(Exception e);

	public abstract String doAnalysis(Throwable e);

	public abstract Pair<Integer, String> doAnalysisWithState(Exception e);

	public abstract Pair<Integer, String> doAnalysisWithState(Throwable e);
}
