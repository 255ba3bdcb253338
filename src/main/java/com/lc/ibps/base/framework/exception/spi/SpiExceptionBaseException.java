/*
 * Turns a BaseException into readable text, and in the WithState variants also a numeric state
 * code, for the SPI exception services that are matched by the class name from getClassName. If
 * the exception has a cause, the text comes from ExceptionUtil.analysisCause. Otherwise the
 * message is checked for a data-truncation marker and, in the Exception variants, a
 * script-evaluation marker. A matching message is rewritten through I18nUtil lookups keyed
 * "state." plus a StateEnum code. A null argument yields "Non".
 */
package com.lc.ibps.base.framework.exception.spi;

import cn.hutool.core.util.ReUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import org.springframework.data.util.Pair;

public class SpiExceptionBaseException extends AbstractSpiExceptionService {

	@Override
	public String getClassName() {
		return "com.lc.ibps.base.core.exception.BaseException";
	}

	@Override
	public String doAnalysis(Exception e) {
		if(null == e) {
			return "Non";
		}
		StringBuilder doAnalysis = new StringBuilder();
		// The cast assumes callers pass only a BaseException, matching getClassName; any other
		// type fails here with a ClassCastException.
		BaseException baseException = (BaseException) e;
		if(null == baseException.getCause()) {
			//抛出信息
			String message = baseException.getMessage();
			// A blank or null message becomes "Non", so the contains checks below never receive
			// null.
			message = StringUtil.isBlank(message) ? "Non" : message;
			String key = "Data truncation: Data too long for column ";
			if(message.contains(key)) {
				// Group 0 is the whole match including the quotes, so "Data truncation: Data too
				// long for column 'user_name' at row 1" gives "'user_name'". That text is placed
				// between the two localized fragments.
				String columnName =  ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*'",message,0);
				doAnalysis.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_DATABASE_FIELD.getCode())).append(columnName).append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_DATABASE_LONG.getCode()));
			}else {
				String keyGroovy = "org.activiti.engine.ActivitiException: problem evaluating script:";
				if(message.contains(keyGroovy)) {
					int keyIndexOf = message.indexOf(keyGroovy);
					// Keeps only the text after the marker, which becomes the argument of the
					// localized script message.
					message = message.substring(keyIndexOf + keyGroovy.length());
					doAnalysis.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_EXCEPTION_ACTIVITI_GROOVY.getCode(), message));
				}else {
					doAnalysis.append(message);
				}
			}
		}else{
			// When a cause exists, the message itself is not examined at all.
			doAnalysis.append(ExceptionUtil.analysisCause(baseException.getCause()));
		}
		return doAnalysis.toString();
	}

	@Override
	public String doAnalysis(Throwable e) {
		if(null == e) {
			return "Non";
		}
		StringBuilder doAnalysis = new StringBuilder();
		BaseException baseException = (BaseException) e;
		if(null == baseException.getCause()) {
			//抛出信息
			String message = baseException.getMessage();
			message = StringUtil.isBlank(message) ? "Non" : message;
			String key = "Data truncation: Data too long for column ";
			if(message.contains(key)) {
				String columnName =  ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*'",message,0);
				doAnalysis.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_DATABASE_FIELD.getCode())).append(columnName).append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_DATABASE_LONG.getCode()));
			}else {
				// This variant has no script-marker branch, so such messages are returned
				// unchanged here.
				doAnalysis.append(message);
			}
		}else{
			doAnalysis.append(ExceptionUtil.analysisCause(baseException.getCause()));
		}
		return doAnalysis.toString();
	}

	@Override
	public Pair<Integer,String> doAnalysisWithState(Exception e) {
		if(null == e) {
			return Pair.of(StateEnum.EXCEPTION_SPI_NON.getCode(), "Non");
		}
		StringBuilder message = new StringBuilder();
		BaseException baseException = (BaseException) e;
		// Every branch below overwrites this default, so 500 is never returned from this method.
		int state = 500;
		if(null == baseException.getCause()) {
			//抛出信息
			String temp = baseException.getMessage();
			temp = StringUtil.isBlank(temp) ? "Non" : temp;
			String key = "Data truncation: Data too long for column ";
			if(temp.contains(key)) {
				String columnName =  ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*'",temp,0);
				state = StateEnum.EXCEPTION_SPI_DATABASE_FIELD_NOT_ENOUGH_LONG_FILENAME.getCode();
				// Here the column name is passed as a message argument instead of being
				// concatenated between two fragments.
				message.append(I18nUtil.getMessage("state." + state, columnName));
			}else {
				String keyGroovy = "org.activiti.engine.ActivitiException: problem evaluating script:";
				if(temp.contains(keyGroovy)) {
					state = StateEnum.EXCEPTION_SPI_EXCEPTION_ACTIVITI_GROOVY.getCode();
					int keyIndexOf = temp.indexOf(keyGroovy);
					temp = temp.substring(keyIndexOf + keyGroovy.length());
					message.append(I18nUtil.getMessage("state." + state, temp));
				}else {
					// Ordinary causeless messages report the exception's own state.
					state = baseException.getState();
					message.append(temp);
				}
			}
		}else{
			message.append(ExceptionUtil.analysisCause(baseException.getCause()));
			// Any exception with a cause reports the generic base-exception state, whatever that
			// cause is.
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
		BaseException baseException = (BaseException) e;
		int state = 500;
		if(null == baseException.getCause()) {
			//抛出信息
			String temp = baseException.getMessage();
			temp = StringUtil.isBlank(temp) ? "Non" : temp;
			String key = "Data truncation: Data too long for column ";
			if(temp.contains(key)) {
				String columnName =  ReUtil.get("'[a-zA-Z\\_]{1}[a-zA-Z\\d\\_]*'",temp,0);
				state = StateEnum.EXCEPTION_SPI_DATABASE_FIELD_NOT_ENOUGH_LONG_FILENAME.getCode();
				message.append(I18nUtil.getMessage("state." + state, columnName));
			}else {
				state = baseException.getState();
				message.append(temp);
			}
		}else{
			message.append(ExceptionUtil.analysisCause(baseException.getCause()));
			state = StateEnum.EXCEPTION_SPI_BASE_EXCEPTION.getCode();
		}
		return Pair.of(state, message.toString());
	}

}
