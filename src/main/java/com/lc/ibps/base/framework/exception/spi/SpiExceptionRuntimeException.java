/*
 * Produces readable text, and optionally a state code, for a RuntimeException, the class name this
 * SPI service reports through getClassName. When there is a cause, ExceptionUtil.analysisCause
 * supplies the text. Otherwise a message containing PASS_EN is mapped to the unencrypted-password
 * state, and any other message is returned as is. Null input gives "Non".
 */
package com.lc.ibps.base.framework.exception.spi;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import org.springframework.data.util.Pair;

public class SpiExceptionRuntimeException extends AbstractSpiExceptionService {

	/**
	 * Substring looked for in causeless messages; a match maps the exception to
	 * ILLEGAL_USER_PASSWORD_UNENCRYPT.
	 */
	private final static String PASS_EN = "Odd number of characters";

	@Override
	public String getClassName() {
		return "java.lang.RuntimeException";
	}

	@Override
	public String doAnalysis(Exception e) {
		if(null == e) {
			return "Non";
		}
		StringBuilder doAnalysis = new StringBuilder();
		// The cast accepts any RuntimeException, including subclasses, and throws
		// ClassCastException for anything else.
		RuntimeException runtimeException = (RuntimeException) e;
		if(null == runtimeException.getCause()) {
			//抛出信息
			String temp = runtimeException.getMessage();
			// Blank or null messages become "Non" before the contains check.
			temp = StringUtil.isBlank(temp) ? "Non" : temp;
			if(temp.contains(PASS_EN)) {
				// The plain variants append the enum's own text, while the WithState variants look
				// the text up through I18nUtil by state code.
				doAnalysis.append(StateEnum.ILLEGAL_USER_PASSWORD_UNENCRYPT.getText());
			}else {
				doAnalysis.append(temp);
			}
		}else{
			doAnalysis.append(ExceptionUtil.analysisCause(runtimeException.getCause()));
		}
		return doAnalysis.toString();
	}

	@Override
	public String doAnalysis(Throwable e) {
		if(null == e) {
			return "Non";
		}
		StringBuilder doAnalysis = new StringBuilder();
		RuntimeException runtimeException = (RuntimeException) e;
		if(null == runtimeException.getCause()) {
			//抛出信息
			String temp = runtimeException.getMessage();
			temp = StringUtil.isBlank(temp) ? "Non" : temp;
			if(temp.contains(PASS_EN)) {
				doAnalysis.append(StateEnum.ILLEGAL_USER_PASSWORD_UNENCRYPT.getText());
			}else {
				doAnalysis.append(temp);
			}
		}else{
			doAnalysis.append(ExceptionUtil.analysisCause(runtimeException.getCause()));
		}
		return doAnalysis.toString();
	}

	@Override
	public Pair<Integer,String> doAnalysisWithState(Exception e) {
		if(null == e) {
			return Pair.of(StateEnum.EXCEPTION_SPI_NON.getCode(), "Non");
		}
		StringBuilder message = new StringBuilder();
		RuntimeException runtimeException = (RuntimeException) e;
		// This stays 500 only when there is no cause and the message lacks PASS_EN; for example,
		// new RuntimeException("boom") yields (500, "boom").
		int state = 500;
		if(null == runtimeException.getCause()) {
			//抛出信息
			String temp = runtimeException.getMessage();
			temp = StringUtil.isBlank(temp) ? "Non" : temp;
			if(temp.contains(PASS_EN)) {
				state =  StateEnum.ILLEGAL_USER_PASSWORD_UNENCRYPT.getCode();
				message.append(I18nUtil.getMessage("state." + state));
			}else {
				message.append(temp);
			}
		}else{
			message.append(ExceptionUtil.analysisCause(runtimeException.getCause()));
			// Any cause reports the generic base-exception state, whatever the cause is.
			state = StateEnum.EXCEPTION_SPI_BASE_EXCEPTION.getCode();
		}
		return Pair.of(state, message.toString());
	}

	@Override
	public Pair<Integer,String> doAnalysisWithState(Throwable e) {
		if(null == e) {
			return Pair.of(StateEnum.EXCEPTION_SPI_NON.getCode(), "Non");
		}
		StringBuilder message = new StringBuilder();
		RuntimeException runtimeException = (RuntimeException) e;
		int state = 500;
		if(null == runtimeException.getCause()) {
			//抛出信息
			String temp = runtimeException.getMessage();
			temp = StringUtil.isBlank(temp) ? "Non" : temp;
			if(temp.contains(PASS_EN)) {
				state =  StateEnum.ILLEGAL_USER_PASSWORD_UNENCRYPT.getCode();
				message.append(I18nUtil.getMessage("state." + state));	
			}else {
				message.append(temp);
			}
		}else{
			message.append(ExceptionUtil.analysisCause(runtimeException.getCause()));
			state = StateEnum.EXCEPTION_SPI_BASE_EXCEPTION.getCode();
		}
		return Pair.of(state, message.toString());
	}
}
