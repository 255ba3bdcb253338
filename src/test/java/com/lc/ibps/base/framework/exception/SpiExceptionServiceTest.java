/*
 * Checks that the exception services registered for ServiceLoader turn database, workflow and
 * framework errors into a state code plus a Chinese message. Most cases run twice: once against a
 * service called directly, and once through ExceptionUtil, which first unwraps to the innermost
 * cause. That makes these tests pin down both each service's own parsing and which service the
 * root-cause lookup reaches.
 */
package com.lc.ibps.base.framework.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.microsoft.sqlserver.jdbc.SQLServerException;

import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.ServiceLoader;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.postgresql.util.PSQLException;
import org.postgresql.util.PSQLState;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.data.util.Pair;

class SpiExceptionServiceTest {

	/** 从注册文件加载的服务 */
	static AbstractSpiExceptionService service(Class<?> exceptionClass) {
		// Each call builds a new loader, so every caller gets its own provider instances. If
		// nothing is registered under the class's exact name, the test fails with an
		// AssertionError rather than receiving null.
		for (AbstractSpiExceptionService service : ServiceLoader.load(AbstractSpiExceptionService.class)) {
			if (service.getClassName().equals(exceptionClass.getName())) {
				return service;
			}
		}
		throw new AssertionError("no service registered for " + exceptionClass.getName());
	}

	/**
	 * The state is compared by its numeric code, and the message must match exactly.
	 */
	static void assertState(StateEnum state, String expectedMessage, Pair<Integer, String> pair) {
		assertEquals(state.getCode(), pair.getFirst());
		assertEquals(expectedMessage, pair.getSecond());
	}

	@Test
	void postgresFieldTooLongIsTranslatedThroughTheDataIntegrityService() {
		PSQLException psql = new PSQLException("value too long for type character varying(5)", PSQLState.STRING_DATA_RIGHT_TRUNCATION);
		// ExceptionUtil unwraps this to the PSQLException. The final assertion therefore checks
		// that the root's own service gives the same pair as the wrapper's service.
		Exception e = new DataIntegrityViolationException("could not execute statement", psql);
		Pair<Integer, String> pair = service(DataIntegrityViolationException.class).doAnalysisWithState(e);
		assertEquals(StateEnum.EXCEPTION_SPI_DATABASE_FIELD_NOT_ENOUGH_LONG_MAXIMUM_VALUE.getCode(), pair.getFirst());
		// The column width 5 from the driver text must appear in the translated message.
		assertTrue(pair.getSecond().contains("5"), pair.getSecond());
		assertEquals(pair, ExceptionUtil.analysisCauseWithState(e));
	}

	@Nested
	class BaseExceptionService {
		/**
		 * JUnit creates a new instance of the nested class for every test, so this lookup runs
		 * once per test.
		 */
		AbstractSpiExceptionService service = service(BaseException.class);

		@Test
		void dataTooLongNamesTheColumn() {
			// The quoted column name is cut out of the driver message and placed in the Chinese
			// text, as in 'name_' becoming 字段'name_'长度不够.
			Exception e = new BaseException(500, "Data truncation: Data too long for column 'name_' at row 1");
			assertState(StateEnum.EXCEPTION_SPI_DATABASE_FIELD_NOT_ENOUGH_LONG_FILENAME, "字段'name_'长度不够", service.doAnalysisWithState(e));
			assertEquals("字段'name_'长度不够", service.doAnalysis(e));
			assertEquals(service.doAnalysisWithState(e), ExceptionUtil.analysisCauseWithState(e));
			assertEquals("字段'name_'长度不够", ExceptionUtil.analysisCause(e));
		}

		@Test
		void activitiGroovyKeepsTheScriptError() {
			// The CompletionException wrapper is never consulted. ExceptionUtil goes straight to
			// the inner BaseException and its service.
			Exception e = new CompletionException(new BaseException(500, "org.activiti.engine.ActivitiException: problem evaluating script: x is undefined"));
			assertState(StateEnum.EXCEPTION_SPI_EXCEPTION_ACTIVITI_GROOVY, "流程脚本执行错误： x is undefined", ExceptionUtil.analysisCauseWithState(e));
			assertEquals("流程脚本执行错误： x is undefined", ExceptionUtil.analysisCause(e));
		}

		@Test
		void plainMessageKeepsItsOwnState() {
			// A message that matches no known pattern comes back with the exception's own state
			// 1234 and its own text.
			assertEquals(Pair.of(1234, "自定义错误"), service.doAnalysisWithState(new BaseException(1234, "自定义错误")));
		}

		@Test
		void causeIsAnalysed() {
			Exception e = new BaseException(1, "wrapper");
			e.initCause(new IllegalStateException("the real cause"));
			// The service reports the cause's message under the generic base-exception state, not
			// under the wrapper's state 1.
			assertState(StateEnum.EXCEPTION_SPI_BASE_EXCEPTION, "the real cause", service.doAnalysisWithState(e));
		}

		@Test
		void nullIsNon() {
			// A null input yields "Non" from both overloads, and from the RuntimeException service
			// as well.
			assertEquals("Non", service.doAnalysis((Exception) null));
			assertState(StateEnum.EXCEPTION_SPI_NON, "Non", service.doAnalysisWithState((Exception) null));
			assertState(StateEnum.EXCEPTION_SPI_NON, "Non", service(RuntimeException.class).doAnalysisWithState((Throwable) null));
		}
	}

	@Test
	void oddNumberOfCharactersIsAnUnencryptedPassword() {
		Exception e = new RuntimeException("Odd number of characters.");
		// The outer Exception is unwrapped, and the RuntimeException's exact message selects the
		// password state.
		assertState(StateEnum.ILLEGAL_USER_PASSWORD_UNENCRYPT, "密码未加密或加密格式错误", ExceptionUtil.analysisCauseWithState(new Exception(e)));
	}

	@Test
	void unknownCauseOfDataIntegrityIsAUniquenessViolation() {
		// A cause the service does not recognise still falls back to the uniqueness-violation
		// state.
		Exception e = new DataIntegrityViolationException("duplicate", new IllegalStateException("duplicate key"));
		assertState(StateEnum.EXCEPTION_SPI_VIOLATION_OF_UNIQUENESS_RESTRICTION, "违反唯一性约束", service(DataIntegrityViolationException.class).doAnalysisWithState(e));
		// With no cause the root is the DataIntegrityViolationException itself, so its own service
		// answers.
		assertState(StateEnum.EXCEPTION_SPI_VIOLATION_OF_UNIQUENESS_RESTRICTION, "违反唯一性约束", ExceptionUtil.analysisCauseWithState(new DataIntegrityViolationException("duplicate")));
		// The message-only path returns the raw message "duplicate", while the state path gives
		// the fixed Chinese text.
		assertEquals("duplicate", ExceptionUtil.analysisCause(new DataIntegrityViolationException("duplicate")));
	}

	@Test
	void missingMappedStatementNamesTheStatement() {
		AbstractSpiExceptionService service = service(IllegalArgumentException.class);
		// The statement id is whatever follows "value for", here x.y.
		Exception e = new IllegalArgumentException("Mapped Statements collection does not contain value for x.y");
		assertState(StateEnum.EXCEPTION_SPI_EXCEPTION_LACK_STATEMENT, "缺少SQL语句：x.y", service.doAnalysisWithState(e));
		assertEquals("缺少SQL语句：x.y", service.doAnalysis(e));
		// Any other message keeps the illegal-argument state and its own text. A null message
		// becomes "Non" on both paths.
		assertState(StateEnum.EXCEPTION_SPI_SERVICE_ILLEGAL_ARGUMENT_EXCEPTION, "other", service.doAnalysisWithState(new IllegalArgumentException("other")));
		assertState(StateEnum.EXCEPTION_SPI_SERVICE_ILLEGAL_ARGUMENT_EXCEPTION, "Non", service.doAnalysisWithState(new IllegalArgumentException()));
		assertEquals("Non", service.doAnalysis(new IllegalArgumentException()));
	}

	@Test
	void sqlServerTruncation() throws Exception {
		// Reflection reaches the driver's four-argument constructor. The exception is built from
		// the truncation text, 22001 and 8152, with no cause.
		Constructor<SQLServerException> constructor = SQLServerException.class.getDeclaredConstructor(String.class, String.class, int.class, Throwable.class);
		constructor.setAccessible(true);
		SQLServerException e = constructor.newInstance("String or binary data would be truncated.", "22001", 8152, null);
		assertState(StateEnum.EXCEPTION_SPI_DATABASE_FIELD_NOT_ENOUGH_LONG, "字段长度不够", ExceptionUtil.analysisCauseWithState(new RuntimeException(e)));
		assertEquals("字段长度不够", ExceptionUtil.analysisCause(new RuntimeException(e)));
	}

	@Test
	void oracleValueTooLargeNamesTableFieldAndLengths() {
		// Table, column, maximum 20 and actual 30 are all parsed out of the message; the schema
		// name is not used.
		SQLException e = new SQLException("ORA-12899: value too large for column \"SCOTT\".\"T_USER\".\"NAME_\" (actual: 30, maximum: 20)", "72000", 12899);
		assertState(StateEnum.EXCEPTION_SPI_DATABASE_TABLE_FIELD_NOT_ENOUGH_LONG_INCLUDING_MAXIMUM_AND_ACTUAL_VALUE,
				"表\"T_USER\"字段\"NAME_\"长度不够，最大值为20，实际值为30", ExceptionUtil.analysisCauseWithState(new RuntimeException(e)));
		// The message-only text differs from the state text: it has no comma after 长度不够 and it
		// ends with 。.
		assertEquals("表\"T_USER\"字段\"NAME_\"长度不够最大值为20，实际值为30。", ExceptionUtil.analysisCause(new RuntimeException(e)));
	}
}
