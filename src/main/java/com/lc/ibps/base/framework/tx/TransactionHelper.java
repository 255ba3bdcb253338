/*
 * Registers callbacks on phases of the current thread's Spring-managed transaction: before commit,
 * after commit, or after completion. Each register method asserts its callback is non-null and
 * that the thread is in transaction scope, then adds an adapter that forwards the phase to the
 * callback. Registration must happen while the transaction is still open.
 */
package com.lc.ibps.base.framework.tx;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.Assert;

import java.util.function.Consumer;

import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 事务帮助类。
 */
public class TransactionHelper {
	
	/**
	 * 提交后，执行操作
	 * @param action
	 */
	public static void doAfterCommit(Runnable action) {
		Assert.notNull(action, StateEnum.ERROR_PARAMETER_ACTION_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_ACTION_REQUIRED.getCode());
		// Checked before registering because registerSynchronization throws a plain
		// IllegalStateException when synchronization is inactive; this raises the coded error
		// instead.
		Assert.isTrue(inTransactionScope(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getText(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getCode());
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
			@Override
			public void afterCommit() {
				// Runs only after a successful commit, never after a rollback.
				action.run();
			}
		});
	}

	/**
	 * 完成操作后，执行操作
	 * @param consumer
	 */
	public static void doAfterCompletion(Consumer<Integer> consumer){
		Assert.notNull(consumer, StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED.getCode());
		Assert.isTrue(inTransactionScope(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getText(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getCode());
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
			@Override
			public void afterCompletion(int status) {
				// Status is Spring's completion code: 0 committed, 1 rolled back, 2 unknown.
				consumer.accept(Integer.valueOf(status));
			}
		});
	}

	/**
	 * 提交前，执行的操作
	 * @param consumer
	 */
	public static void doBeforeCommit(Consumer<Boolean> consumer){
		Assert.notNull(consumer, StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_CONSUMER_REQUIRED.getCode());
		Assert.isTrue(inTransactionScope(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getText(), StateEnum.ERROR_CURRENT_THREAD_NOT_IN_TRANSACTIONSCOPE.getCode());
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
			@Override
			public void beforeCommit(boolean readOnly) {
				// readOnly is the transaction's read-only flag; an exception thrown here
				// propagates and stops the commit.
				consumer.accept(Boolean.valueOf(readOnly));
			}
		});
	}

	/**
	 * 当前线程是否在事务范围内
	 * @return true表示在，false表示不在
	 */
	public static boolean inTransactionScope(){
		// Both are required: an active synchronization alone can exist without a real transaction
		// to commit.
		return TransactionSynchronizationManager.isActualTransactionActive() && TransactionSynchronizationManager.isSynchronizationActive();
	}
}
