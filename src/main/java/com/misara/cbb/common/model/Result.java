/*
 * Error code and description pair, with a toString that renders them as a small JSON-like text.
 */
package com.misara.cbb.common.model;

public class Result {
    private int errCode;
    private String errDesc;

    public Result(int error, String desc) {
        setErrCode(error);
        setErrDesc(desc);
    }

    @Override
    public String toString() {
        // Produces text such as {"error":0,\n"desc":"ok"}, with a newline after the comma. errDesc
        // is inserted as is, so a null description appears as null inside the quotes.
        StringBuilder builder = new StringBuilder();
        builder.append("{\"error\":").append(errCode).append(",\n").append("\"desc\":").append("\"").append(errDesc)
                .append("\"}");
        return builder.toString();
    }

    /**
     * Leaves errCode at 0 and errDesc null; ResultObj uses this constructor for its default
     * result.
     */
    public Result() {

    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrDesc() {
        return errDesc;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrDesc(String errDesc) {
        this.errDesc = errDesc;
    }

}
