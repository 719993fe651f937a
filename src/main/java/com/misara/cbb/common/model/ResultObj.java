/*
 * Generic wrapper that pairs a Result status with a payload of type T, stored as mo.
 */
package com.misara.cbb.common.model;

public class ResultObj<T> {
    /**
     * getResult starts out non-null and stays so unless setResult(null) is called.
     */
    private Result result = new Result();
    private T mo;

    /**
     * Replaces the Result with a new instance rather than changing the existing one.
     */
    public void setResult(int result, String desc) {
        this.result = new Result(result, desc);
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public T getMo() {
        return mo;
    }

    public void setMo(T mo) {
        this.mo = mo;
    }
}
