/*
 * Immutable holder for a task's value, message and success flag, all fixed at construction.
 * success is stored on its own and is not inferred from whether the value is null.
 */
package eu.syrario.sound.cutter.entity;

/**
 * Task execution result.
 */
public class Result<ResultType> {
    private final ResultType value;
    private final String message;
    private final boolean success;

    public Result(ResultType value, String message, boolean success) {
        this.value = value;
        this.message = message;
        this.success = success;
    }

    public ResultType getValue() {
        return value;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
