/*
 * Unchecked exception that carries an integer state code beside its message, both fixed at
 * construction.
 */
package com.lc.ibps.base.core.exception;

/**
 * 带状态码的业务异常
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int state;

	public BaseException(int state, String message) {
		super(message);
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
