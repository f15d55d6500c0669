/*
 * Extends Result with an optional error code and offers three factories. fromValue gives a success
 * with no message or code, fromError gives a failure that carries only a code, and fromMessage
 * gives a failure that carries only text.
 */
package eu.syrario.sound.cutter.entity;

import eu.syrario.sound.cutter.ErrorMessages.ErrorCode;

/**
 * Task execution result.
 */
public class TaskResult<ResultType> extends Result<ResultType> {
    private final ErrorCode errorInfo;

    public TaskResult(ResultType value, String message, boolean success, ErrorCode errorInfo) {
        super(value, message, success);
        this.errorInfo = errorInfo;
    }

    public ErrorCode getErrorInfo() {
        return errorInfo;
    }

    public boolean hasErrorInfo() {
        // Among the factories, only fromError sets a code, so this tells coded failures apart from
        // message failures.
        return errorInfo != null;
    }

    public static <Type> TaskResult<Type> fromError(final ErrorCode error) {
        return new TaskResult<>(null, null, false, error);
    }

    public static <Type> TaskResult<Type> fromValue(final Type value) {
        return new TaskResult<>(value, null, true, null);
    }

    /**
     * A message result is a failure with a null value; the message tells what went wrong.
     */
    public static <Type> TaskResult<Type> fromMessage(final String message) {
        return new TaskResult<>(null, message, false, null);
    }
}
