/*
 * Converts an IllegalArgumentException into text, and in the WithState variants a state code.
 * Messages reporting a missing mapped statement are cut down to the statement id that follows the
 * marker, then wrapped in localized text. Any other message passes through unchanged, paired with
 * the illegal-argument state when a state is requested.
 */
package com.lc.ibps.base.framework.exception.spi;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.I18nUtil;

import java.util.Objects;

import org.springframework.data.util.Pair;

public class SpiExceptionServiceIllegalArgumentException  extends AbstractSpiExceptionService {

	@Override
	public String getClassName() {
		return "java.lang.IllegalArgumentException";
	}

	@Override
	public String doAnalysis(Exception e) {
		StringBuilder doAnalysis = new StringBuilder();
		IllegalArgumentException illegalArgumentException = (IllegalArgumentException) e;
		// A null message becomes "Non", so the contains check is never given null.
		String message = Objects.toString(illegalArgumentException.getMessage(), "Non");
		String key = "Mapped Statements collection does not contain value for";
		if(message.contains(key)) {
			int indexOf = message.lastIndexOf(key);
			// lastIndexOf finds the final occurrence, and skipping the key length plus one drops
			// the following space. So "...does not contain value for demo.Mapper.get" yields
			// "demo.Mapper.get".
			String sqlKey = message.substring(indexOf + key.length() + 1);
			// The plain variant appends the id after the localized text, whereas the WithState
			// variant passes it as a message argument under its own state.
			doAnalysis.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_EXCEPTION_LACK.getCode())).append(sqlKey);
		}else {
			doAnalysis.append(message);
		}
		return doAnalysis.toString();
	}

	@Override
	public String doAnalysis(Throwable e) {
		StringBuilder doAnalysis = new StringBuilder();
		IllegalArgumentException illegalArgumentException = (IllegalArgumentException) e;
		String message = Objects.toString(illegalArgumentException.getMessage(), "Non");
		String key = "Mapped Statements collection does not contain value for";
		if(message.contains(key)) {
			int indexOf = message.lastIndexOf(key);
			String sqlKey = message.substring(indexOf + key.length() + 1);
			doAnalysis.append(I18nUtil.getMessage("state." + StateEnum.EXCEPTION_SPI_EXCEPTION_LACK.getCode())).append(sqlKey);
		}else {
			doAnalysis.append(message);
		}
		return doAnalysis.toString();
	}

	@Override
	public Pair<Integer,String> doAnalysisWithState(Exception e) {
		StringBuilder doAnalysis = new StringBuilder();
		IllegalArgumentException illegalArgumentException = (IllegalArgumentException) e;
		String message = Objects.toString(illegalArgumentException.getMessage(), "Non");
		String key = "Mapped Statements collection does not contain value for";
		// Both branches overwrite this, so 500 is never returned from this method.
		int state = 500;
		if(message.contains(key)) {
			int indexOf = message.lastIndexOf(key);
			String sqlKey = message.substring(indexOf + key.length() + 1);
			state = StateEnum.EXCEPTION_SPI_EXCEPTION_LACK_STATEMENT.getCode();
			doAnalysis.append(I18nUtil.getMessage("state." + state, sqlKey));
		}else {
			doAnalysis.append(message);
			// Unmatched messages keep their original text but still get an explicit
			// illegal-argument state.
			state = StateEnum.EXCEPTION_SPI_SERVICE_ILLEGAL_ARGUMENT_EXCEPTION.getCode();
		}
		return Pair.of(state, doAnalysis.toString());
	}

	@Override
	public Pair<Integer,String> doAnalysisWithState(Throwable e) {
		StringBuilder doAnalysis = new StringBuilder();
		IllegalArgumentException illegalArgumentException = (IllegalArgumentException) e;
		int state = 500;
		String message = Objects.toString(illegalArgumentException.getMessage(), "Non");
		String key = "Mapped Statements collection does not contain value for";
		if(message.contains(key)) {
			int indexOf = message.lastIndexOf(key);
			String sqlKey = message.substring(indexOf + key.length() + 1);
			state = StateEnum.EXCEPTION_SPI_EXCEPTION_LACK_STATEMENT.getCode();
			// The statement id fills the placeholder of the localized message for the
			// missing-statement state.
			doAnalysis.append(I18nUtil.getMessage("state." + state, sqlKey));
		}else {
			doAnalysis.append(message);
			state = StateEnum.EXCEPTION_SPI_SERVICE_ILLEGAL_ARGUMENT_EXCEPTION.getCode();
		}
		return Pair.of(state, doAnalysis.toString());
	}
}
