/*
 * Tests UniqueHandlerValidator and UniqueHandlerInnerVariableValidator against a real redis-server
 * started on a free local port, reached through Redisson and a RedissonCollectionManager named
 * "test". A value validated for a given name and action is held, and refused to every other
 * holder, until processAfterInvoke runs on the holder's thread. Each Handler runs its calls on its
 * own thread, since the checks depend on which thread holds a value. The tests also cover parallel
 * mode with a Redis map, skipped and blank input, custom message text, and release deferred until
 * a transaction completes.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.tx.TransactionHelperTest;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.impl.RedissonCollectionManager;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

class UniqueHandlerValidatorTest {

	/**
	 * These are shared by every test in the class and live from startRedis to stopRedis, so values
	 * held and never released stay in Redis for later tests.
	 */
	static Process redis;
	static RedissonClient redissonClient;
	static RedissonCollectionManager manager;

	@BeforeAll
	static void startRedis() throws Exception {
		int port;
		// Binding to port 0 lets the OS pick a free port; the socket is closed so that
		// redis-server can bind to that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// redis-server must be on the PATH. An empty --save and appendonly no keep data in memory
		// only, and inheritIO sends the server's output to the test console.
		redis = new ProcessBuilder("redis-server", "--port", String.valueOf(port), "--bind", "127.0.0.1", "--save", "", "--appendonly", "no").inheritIO().start();
		// Polls until the port accepts connections, sleeping 100 ms between tries. The exception
		// is rethrown once i reaches 101, which is 102 attempts, about ten seconds.
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				break;
			} catch (java.io.IOException e) {
				if (i > 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		Config config = new Config();
		config.useSingleServer().setAddress("redis://127.0.0.1:" + port);
		redissonClient = Redisson.create(config);
		manager = new RedissonCollectionManager("test", redissonClient);
	}

	@AfterAll
	static void stopRedis() {
		// The client is shut down before the server process is killed.
		redissonClient.shutdown();
		redis.destroy();
	}

	/** 每个处理器在自己的线程中执行（普通线程：TTL的agent在线程池任务结束后会还原线程变量） */
	static class Handler {
		/**
		 * Tasks are run one at a time, in the order submitted, on this handler's single thread.
		 */
		final BlockingQueue<FutureTask<?>> tasks = new LinkedBlockingQueue<>();
		final IHandlerValidator<UniqueHandlerValidation> validator;

		Handler(IHandlerValidator<UniqueHandlerValidation> validator) {
			this.validator = validator;
			// The loop ends only when the thread is interrupted, and it restores the interrupt
			// flag before exiting.
			Thread thread = new Thread(() -> {
				try {
					while (true) {
						tasks.take().run();
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
			// A daemon thread does not keep the JVM alive after the tests finish.
			thread.setDaemon(true);
			thread.start();
		}

		<T> T run(Callable<T> call) throws Exception {
			// The call is wrapped so its result or exception can be handed back to the caller's
			// thread.
			FutureTask<T> task = new FutureTask<>(call);
			tasks.put(task);
			// Blocks until the handler thread has run the call. An exception from the call arrives
			// wrapped in an ExecutionException.
			return task.get();
		}

		HandlerValidationErrors take(String name, String action, String... values) throws Exception {
			// Sets the validation and validates on the handler's thread. The result may be null,
			// as the skip and blank cases show.
			return run(() -> validator.setValidation(UniqueHandlerValidation.createUniqueHandlerValidation(name, action)).validate(List.of(values)));
		}

		void release() throws Exception {
			// processAfterInvoke must run on the same thread that validated in order to release
			// that thread's values.
			run(() -> {
				validator.processAfterInvoke();
				return null;
			});
		}
	}

	/**
	 * Builds the refusal message by formatting the value, name and action into the state text, in
	 * that order.
	 */
	static String refusal(String value, String name, String action) {
		return String.format(StateEnum.ERROR_DATA_EXECUTES_PROCESSOR_OPERATION_ALREADY_EXISTS.getText(), value, name, action);
	}

	@Test
	void valueInHandIsRefusedUntilReleased() throws Exception {
		UniqueHandlerValidator validator = new UniqueHandlerValidator(manager);
		// All three handlers share one validator, so what each one holds depends on its thread,
		// not on the instance.
		Handler first = new Handler(validator), second = new Handler(validator), third = new Handler(validator);
		assertFalse(first.take("order", "submit", "A", "B").hasError());
		// B is held by first, so second is refused with one message for B alone.
		HandlerValidationErrors errors = second.take("order", "submit", "C", "B");
		assertEquals(List.of(refusal("B", "order", "submit")), errors.getErrors().stream().map(e -> e.getDefaultMessage()).toList());
		assertEquals(StateEnum.ILLEGAL_HANDLER_VALIDATE.getCode(), errors.getState());
		// Second's refused request did not keep C, so third can take it.
		assertFalse(third.take("order", "submit", "C").hasError());
		assertTrue(third.take("order", "submit", "B").hasError());
		first.release();
		assertFalse(second.take("order", "submit", "B").hasError());
		// Values are held per name and action, so C under "cancel" is free while third still holds
		// it under "submit".
		assertFalse(second.take("order", "cancel", "C").hasError());
	}

	@Test
	void parallelValidationHoldsEveryValueInRedis() throws Exception {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			// The property turns on parallel validation, where held values are stored in a Redis
			// map.
			context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", Map.of("unique.validation.parallel", "true")));
			context.register(AppUtil.class);
			context.refresh();
			List<String> values = IntStream.range(0, 40).mapToObj(i -> "P" + i).toList();
			Handler first = new Handler(new UniqueHandlerValidator(manager)), second = new Handler(new UniqueHandlerValidator(manager));
			assertFalse(first.take("bulk", "import", values.toArray(String[]::new)).hasError());
			// A separate manager with the same "test" name reads the map keyed by name and action,
			// here "bulk.import", with the values as keys.
			Map<String, Long> held = new RedissonCollectionManager("test", redissonClient).getMap("$UniqueHandlerValidator$VALUEMAP:bulk.import");
			assertEquals(Set.copyOf(values), held.keySet());
			// Only P7 is refused. The map still holds exactly the 40 P values afterwards, so none
			// of the Q values were kept.
			HandlerValidationErrors errors = second.take("bulk", "import", "Q0", "Q1", "Q2", "Q3", "Q4", "Q5", "Q6", "Q7", "Q8", "Q9", "P7");
			assertEquals(List.of(refusal("P7", "bulk", "import")), errors.getErrors().stream().map(e -> e.getDefaultMessage()).toList());
			assertEquals(Set.copyOf(values), held.keySet());
			first.release();
			// Releasing first's thread empties the map.
			assertTrue(held.isEmpty());
		}
	}

	@Nested
	class Rules {
		@Test
		void innerVariableValidatorKeepsItsContextPerInstance() throws Exception {
			// Each handler has its own validator instance here.
			Handler first = new Handler(new UniqueHandlerInnerVariableValidator(manager));
			Handler second = new Handler(new UniqueHandlerInnerVariableValidator(manager));
			assertFalse(first.take("user", "save", "A", "B").hasError());
			assertEquals("[" + refusal("B", "user", "save") + "]", second.take("user", "save", "C", "B").getErrors().stream().map(e -> e.getDefaultMessage()).toList().toString());
			first.release();
			assertFalse(second.take("user", "save", "B", "C").hasError());
		}

		@Test
		void skippedValidationAndBlankValues() throws Exception {
			Handler handler = new Handler(new UniqueHandlerValidator(manager));
			// While validation is skipped, take returns null instead of an errors object.
			handler.run(() -> handler.validator.setSkipValidation());
			assertNull(handler.take("skip", "save", "A"));
			handler.run(() -> {
				handler.validator.removeSkipValidation();
				return null;
			});
			// When every value is blank, take also returns null.
			assertNull(handler.take("skip", "save", " ", ""));
			assertFalse(handler.take("skip", "save", " ", "A").hasError());
			// Blank values are ignored, but A was taken and is never released, so a new handler is
			// refused A.
			assertTrue(new Handler(new UniqueHandlerValidator(manager)).take("skip", "save", "A").hasError());
		}

		@Test
		void executionForMessageShapesTheValue() throws Exception {
			Handler first = new Handler(new UniqueHandlerInnerVariableValidator(manager));
			Handler second = new Handler(new UniqueHandlerInnerVariableValidator(manager));
			first.take("shape", "save", "7");
			// This is set from the test thread rather than through run, yet it still shapes the
			// message built on second's thread: value 7 becomes "No.7".
			second.validator.setExecutionForMessage(value -> "No." + value);
			assertEquals(refusal("No.7", "shape", "save"), second.take("shape", "save", "7").getErrors().get(0).getDefaultMessage());
		}

		@Test
		void insideATransactionTheReleaseWaitsForCompletion() throws Exception {
			Handler first = new Handler(new UniqueHandlerValidator(manager));
			Handler other = new Handler(new UniqueHandlerValidator(manager));
			// The transaction runs on first's thread. The nested take runs on other's thread while
			// first waits for it.
			first.run(() -> TransactionHelperTest.transactionTemplate().execute(status -> {
				assertFalse(first.validator.setValidation(UniqueHandlerValidation.createUniqueHandlerValidation("tx", "save")).validate(List.of("E")).hasError());
				first.validator.processAfterInvoke();
				try {
					// processAfterInvoke inside the transaction does not release E yet, so other
					// is still refused. The checked exception is rewrapped because the transaction
					// callback cannot throw it.
					assertTrue(other.take("tx", "save", "E").hasError());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				return null;
			}));
			// Once the transaction has completed, E is released and other can take it.
			assertFalse(other.take("tx", "save", "E").hasError());
		}
	}
}
