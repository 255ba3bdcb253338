/*
 * Tests that TransactionHelper hooks run at the right moment of a Spring transaction on an
 * in-memory H2 database. An after-commit action runs only once the commit happens, an
 * after-completion consumer gets the commit or rollback status, and a before-commit consumer gets
 * the read-only flag. The tests also check that all three hooks refuse to run outside a
 * transaction and refuse null actions. transactionTemplate is public and static so the
 * unique-validator tests can open transactions too.
 */
package com.lc.ibps.base.framework.tx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;

import java.util.ArrayList;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionTemplate;

public class TransactionHelperTest {

	/** H2 内存数据库上的事务模板 */
	public static TransactionTemplate transactionTemplate() {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database "tx" alive after its last connection
		// closes. Every template built here therefore reaches the same database, although each
		// call creates its own data source and transaction manager.
		JdbcDataSource dataSource = new JdbcDataSource();
		dataSource.setURL("jdbc:h2:mem:tx;DB_CLOSE_DELAY=-1");
		return new TransactionTemplate(new DataSourceTransactionManager(dataSource));
	}

	/**
	 * JUnit makes a new test instance for each test method, so events starts empty each time; the
	 * nested classes use the fields of that outer instance.
	 */
	final TransactionTemplate template = transactionTemplate();
	final List<Object> events = new ArrayList<>();

	@Test
	void afterCommitRunsOnceCommitted() {
		template.executeWithoutResult(status -> {
			assertTrue(TransactionHelper.inTransactionScope());
			TransactionHelper.doAfterCommit(() -> events.add("committed"));
			// The action is only registered at this point; it runs after the template commits.
			assertTrue(events.isEmpty());
		});
		assertEquals(List.of("committed"), events);
	}

	@Nested
	class Hooks {
		@Test
		void afterCommitDoesNotRunOnRollback() {
			template.executeWithoutResult(status -> {
				TransactionHelper.doAfterCommit(() -> events.add("committed"));
				// Marking rollback-only makes the template roll back instead of committing, so the
				// after-commit action never runs.
				status.setRollbackOnly();
			});
			assertTrue(events.isEmpty());
		}

		@Test
		void afterCompletionGetsTheStatus() {
			template.executeWithoutResult(status -> TransactionHelper.doAfterCompletion(events::add));
			template.executeWithoutResult(status -> {
				TransactionHelper.doAfterCompletion(events::add);
				status.setRollbackOnly();
			});
			// The first transaction commits and the second rolls back, so the two status constants
			// are recorded in that order.
			assertEquals(List.of(TransactionSynchronization.STATUS_COMMITTED, TransactionSynchronization.STATUS_ROLLED_BACK), events);
		}

		@Test
		void beforeCommitGetsReadOnly() {
			// Because the template is read-only, the before-commit consumer receives true.
			template.setReadOnly(true);
			template.executeWithoutResult(status -> TransactionHelper.doBeforeCommit(events::add));
			assertEquals(List.of(true), events);
		}
	}

	@Nested
	class Refusals {
		void assertRefused(StateEnum state, Executable executable) {
			assertEquals(state.getCode(), assertThrows(BaseException.class, executable).getState());
		}

		@Test
		void outsideATransaction() {
			// No template is active here, so there is no transaction scope, and each of the three
			// hooks throws ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.
			assertFalse(TransactionHelper.inTransactionScope());
			assertRefused(StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE, () -> TransactionHelper.doAfterCommit(() -> {}));
			assertRefused(StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE, () -> TransactionHelper.doAfterCompletion(status -> {}));
			assertRefused(StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE, () -> TransactionHelper.doBeforeCommit(readOnly -> {}));
		}

		@Test
		void nullActions() {
			template.executeWithoutResult(status -> {
				// Null is checked while a transaction is active. doAfterCommit reports a missing
				// action, while the two consumer-taking hooks report a missing consumer.
				// assertThrows catches each exception, so the transaction still commits.
				assertRefused(StateEnum.ERROR_PARAMETER_ACTION_REQUIRED, () -> TransactionHelper.doAfterCommit(null));
				assertRefused(StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED, () -> TransactionHelper.doAfterCompletion(null));
				assertRefused(StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED, () -> TransactionHelper.doBeforeCommit(null));
			});
		}
	}
}
