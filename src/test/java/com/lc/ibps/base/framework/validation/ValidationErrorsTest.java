/*
 * Tests the three error collections ValidationErrors, MapValidationErrors and
 * HandlerValidationErrors, along with their lookup utilities. The collections group ObjectErrors
 * by object name, list the names that have errors, filter out objects that failed, and build a
 * single message. Errors that carry a validation can be found by validation class or by validation
 * name. The tests also check that the shared NO_ERROR instances ignore every addition, and that
 * null or blank arguments are refused with specific state codes.
 */
package com.lc.ibps.base.framework.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrorsUtils;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.base.framework.validation.map.IMapValidationObjectError;
import com.lc.ibps.base.framework.validation.map.MapValidation;
import com.lc.ibps.base.framework.validation.map.MapValidationErrors;
import com.lc.ibps.base.framework.validation.map.MapValidationErrorsUtils;

import java.util.List;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.validation.ObjectError;

class ValidationErrorsTest {

	/**
	 * toString joins error messages with a comma followed by the platform line separator.
	 */
	static final String SEPARATOR = "," + System.lineSeparator();

	/** 调用方提供的带校验信息的错误 */
	static class RequiredError extends ObjectError implements IValidationObjectError<Required>, IMapValidationObjectError<Required> {
		private static final long serialVersionUID = 1L;
		/**
		 * The validation may be null; one test uses that case to show such an error is not matched
		 * by class or by name.
		 */
		final Required validation;

		RequiredError(String source, Required validation) {
			// The source becomes the object name, and the default message is the source followed
			// by "必填".
			super(source, source + "必填");
			this.validation = validation;
		}

		@Override
		public Required getValidation() {
			return validation;
		}
	}

	/**
	 * Implements both validation interfaces so the same error can go into ValidationErrors and
	 * MapValidationErrors. The name "required" is what name-based lookups match.
	 */
	static class Required implements Validation, MapValidation {
		@Override
		public String getName() {
			return "required";
		}
	}

	@Test
	void errorsAreCollectedBySource() {
		ValidationErrors errors = new ValidationErrors();
		errors.addError(new ObjectError("a", "a1"));
		errors.addErrors(List.of(new ObjectError("b", "b1"), new ObjectError("a", "a2")));
		assertTrue(errors.hasError());
		// getErrors returns one name's errors in the order they were added, here a1 then a2.
		assertEquals(List.of("a1", "a2"), errors.getErrors("a").stream().map(ObjectError::getDefaultMessage).toList());
		// Object names are listed once each, in the order first seen.
		assertEquals(List.of("a", "b"), errors.getErrorObjects());
		assertEquals(List.of("c"), errors.filterValidObjects(List.of("a", "b", "c")));
		// toString keeps insertion order (a1, b1, a2) instead of grouping by name.
		assertEquals(String.join(SEPARATOR, "a1", "b1", "a2"), errors.toString());
	}

	@Nested
	class Rules {
		@Test
		void noErrorIgnoresAddsAndMerges() {
			ValidationErrors other = new ValidationErrors();
			other.addError(new ObjectError("a", "a1"));
			// The shared NO_ERROR instances drop both adds and merges, so they stay empty for
			// every test that uses them.
			ValidationErrors.NO_ERROR.addError(new ObjectError("a", "a1"));
			ValidationErrors.NO_ERROR.merge(other);
			HandlerValidationErrors.NO_ERROR.addError(new ObjectError("a", "a1"));
			MapValidationErrors.NO_ERROR.addError(new ObjectError("a", "a1"));
			assertFalse(ValidationErrors.NO_ERROR.hasError() || HandlerValidationErrors.NO_ERROR.hasError() || MapValidationErrors.NO_ERROR.hasError());
			assertEquals("NO ERROR", ValidationErrors.NO_ERROR.toString());
			assertEquals(List.of("x"), ValidationErrors.NO_ERROR.filterValidObjects(List.of("x")));
		}

		@Test
		void mergeAddsTheOthersErrors() {
			ValidationErrors errors = new ValidationErrors();
			ValidationErrors other = new ValidationErrors();
			other.addError(new ObjectError("b", "b1"));
			// Merging null changes nothing.
			errors.merge(null);
			errors.merge(other);
			assertEquals(List.of("b"), errors.getErrorObjects());
		}

		@Test
		void findByValidationTypeAndName() {
			ValidationErrors errors = new ValidationErrors();
			errors.addError(new RequiredError("a", new Required()));
			// An error with a null validation still counts among the validation errors (2 of the 3
			// added). It is not matched by class or by name, so each lookup below finds only "a".
			errors.addError(new RequiredError("b", null));
			errors.addError(new ObjectError("c", "c1"));
			List<IValidationObjectError<?>> validationErrors = errors.getValidationErrors();
			assertEquals(2, validationErrors.size());
			// The cast on the null argument below picks the class-based overload.
			assertEquals(List.of("a"), ValidationErrorsUtils.findErrorsByValidation(validationErrors, Required.class).stream().map(ObjectError::getObjectName).toList());
			assertEquals(1, ValidationErrorsUtils.findErrorsByValidation(validationErrors, "required").size());
			assertTrue(ValidationErrorsUtils.isCauseByValidation(validationErrors, Required.class));
			assertFalse(ValidationErrorsUtils.isCauseByValidation(validationErrors, "unique"));
			assertFalse(ValidationErrorsUtils.isCauseByValidation(List.of(), "required"));
		}

		@Test
		void mapErrorsFindByValidationAndEndSingleMessages() {
			MapValidationErrors errors = new MapValidationErrors();
			errors.addError(new RequiredError("a", new Required()));
			// A single map error ends with a full-width "！". With two errors the messages are
			// joined by the separator and no "！" is added.
			assertEquals("a必填！", errors.toString());
			List<IMapValidationObjectError<?>> validationErrors = errors.getValidationErrors();
			assertTrue(MapValidationErrorsUtils.isCauseByValidation(validationErrors, Required.class));
			assertEquals(1, MapValidationErrorsUtils.findErrorsByValidation(validationErrors, "required").size());
			errors.addError(new ObjectError("b", "b1"));
			// The "！" appears only for a single error.
			assertEquals("a必填" + SEPARATOR + "b1", errors.toString());
			assertEquals(List.of("c"), errors.filterValidObjects(List.of("a", "c")));
		}

		@Test
		void handlerErrorsFromUniqueHandlerValidation() {
			// The error's object name is the name and action joined by a dot, "order.submit". Its
			// message formats the value, name and action into the state text.
			UniqueHandlerValidation validation = UniqueHandlerValidation.createUniqueHandlerValidation("order", "submit");
			HandlerValidationErrors errors = new HandlerValidationErrors();
			errors.addError(validation.createUniqueHandlerConcurrentError("B"));
			assertEquals(List.of("order.submit"), errors.getErrorObjects());
			// filterValidUniqueValues drops "order.submit" because it has an error, and keeps "x".
			assertEquals(List.of("x"), errors.filterValidUniqueValues(List.of("order.submit", "x")));
			assertTrue(HandlerValidationErrorsUtils.isCauseByValidation(errors.getValidationErrors(), UniqueHandlerValidation.class));
			assertEquals(1, HandlerValidationErrorsUtils.findErrorsByValidation(errors.getValidationErrors(), "order.submit").size());
			assertEquals(String.format(StateEnum.ERROR_DATA_EXECUTES_PROCESSOR_OPERATION_ALREADY_EXISTS.getText(), "B", "order", "submit"), errors.toString());
		}

		void assertRefused(StateEnum state, Executable executable) {
			assertEquals(state.getCode(), assertThrows(BaseException.class, executable).getState());
		}

		@Test
		void nullArgumentsAreRefused() {
			List<IValidationObjectError<?>> validationErrors = List.of(new RequiredError("a", new Required()));
			// Each null argument gets its own state code. A blank identifier " " is refused as
			// null, and a null action is refused when the validation is created.
			assertRefused(StateEnum.ERROR_PARAMETER_ERROR_REQUIRED, () -> new ValidationErrors().addError(null));
			assertRefused(StateEnum.ERROR_PARAMETER_ERROROBJECT_REQUIRED, () -> new MapValidationErrors().getErrors(null));
			// The cast is needed to choose between the class and name overloads when passing null.
			assertRefused(StateEnum.ERROR_PARAMETER_VALIDATIONTYPE_REQUIRED, () -> ValidationErrorsUtils.findErrorsByValidation(validationErrors, (Class<Required>) null));
			assertRefused(StateEnum.ERROR_PARAMETER_VALIDATIONNAME_REQUIRED, () -> ValidationErrorsUtils.isCauseByValidation(validationErrors, (String) null));
			assertRefused(StateEnum.ERROR_UNIQUE_IDENTIFIER_NULL, () -> UniqueHandlerValidation.createUniqueHandlerValidation("n", "a").createUniqueHandlerConcurrentError(" "));
			assertRefused(StateEnum.ERROR_PROCESSOR_ACTION_NULL, () -> UniqueHandlerValidation.createUniqueHandlerValidation("n", null));
		}
	}
}
