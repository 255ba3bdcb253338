/*
 * Maps a Spring DataIntegrityViolationException to text and a state code, using either its own
 * message or ExceptionUtil cause analysis. The value -500 marks a result that is still unresolved.
 * The WithState methods replace it with the uniqueness-violation state and its localized text.
 */
package com.lc.ibps.base.framework.exception.spi;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.I18nUtil;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.util.Pair;

public class SpiExceptionServiceDataIntegrityViolationException  extends AbstractSpiExceptionService {

	@Override
	public String getClassName() {
		return "org.springframework.dao.DataIntegrityViolationException";
	}

	@Override
	public String doAnalysis(Exception e) {
		DataIntegrityViolationException divException = (DataIntegrityViolationException) e;
		// With no cause, the raw message is returned and may be null. Otherwise the exception
		// itself, not its cause, is handed to analysisCause.
		return null == divException.getCause() ? divException.getMessage() : ExceptionUtil.analysisCause(divException);
	}
	
	@Override
	public String doAnalysis(Throwable e) {
		DataIntegrityViolationException divException = (DataIntegrityViolationException) e;
		return null == divException.getCause() ? divException.getMessage() : ExceptionUtil.analysisCause(divException);
	}

	@Override
	public Pair<Integer,String> doAnalysisWithState(Exception e) {
		DataIntegrityViolationException divException = (DataIntegrityViolationException) e;
		// -500 acts as a sentinel: a causeless exception gets it directly, and the value returned
		// by analysisCauseWithState is checked against it the same way.
		Pair<Integer, String> pairError = null == divException.getCause() ? Pair.of(-500, divException.getMessage()) : ExceptionUtil.analysisCauseWithState(divException);
		Integer state = pairError.getFirst();
		String error = pairError.getSecond();
		// When the sentinel is seen, the original text is dropped; for example, (-500, "x")
		// becomes the uniqueness code with its localized text.
		if(state.equals(-500)){
			state = StateEnum.EXCEPTION_SPI_VIOLATION_OF_UNIQUENESS_RESTRICTION.getCode();
			error = I18nUtil.getMessage("state." + state);
		}
		return Pair.of(state, error);
	}
	
	@Override
	public Pair<Integer,String> doAnalysisWithState(Throwable e) {
		DataIntegrityViolationException divException = (DataIntegrityViolationException) e;
		Pair<Integer, String> pairError = null == divException.getCause() ? Pair.of(-500, divException.getMessage()) : ExceptionUtil.analysisCauseWithState(divException);
		Integer state = pairError.getFirst();
		String error = pairError.getSecond();
		if(state.equals(-500)){
			state = StateEnum.EXCEPTION_SPI_VIOLATION_OF_UNIQUENESS_RESTRICTION.getCode();
			error = I18nUtil.getMessage("state." + state);
		}
		return Pair.of(state, error);
	}
	
}
