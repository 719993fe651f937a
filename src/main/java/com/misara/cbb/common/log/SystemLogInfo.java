package com.misara.cbb.common.log;

/**
 * Plain holder for one system log record. writeLog serialises it with a default Jackson
 * ObjectMapper, so each getter name (operation, level, dateTime, source, result, detail) becomes a
 * JSON field in the request body. Renaming a getter changes the wire format.
 */
public class SystemLogInfo {

    /**
     *
     * 功能：操作描述
     */
    private String operation;

    /**
     *
     * 功能：描述日志的级别
     */
    private String level;

    /**
     *
     * 功能：操作时间
     */
    private long dateTime;

    /**
     *
     * 功能：操作来源
     */
    private String source;

    /**
     *
     * 功能：结果
     */
    private String result;

    /**
     *
     * 功能：操作详情
     */
    private String detail;

    /**
     *
     * Creates an instance of this class.
     */
    public SystemLogInfo() {
        super();
    }

    /**
     *
     * Operation
     * @return Returns the operation
     */
    public String getOperation() {
        return operation;
    }

    /**
     *
     * Level
     * @return Returns the level
     */
    public String getLevel() {
        return level;
    }

    /**
     *
     * DateTime
     * @return Returns the dateTime
     */
    public long getDateTime() {
        return dateTime;
    }

    /**
     *
     * Source
     * @return Returns the source
     */
    public String getSource() {
        return source;
    }

    /**
     *
     * Result
     * @return Returns the result
     */
    public String getResult() {
        return result;
    }

    /**
     *
     * Detail
     * @return Returns the detail
     */
    public String getDetail() {
        return detail;
    }

    /**
     *
     * Operation
     * @param operation The operation to set.
     */
    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     *
     * Level
     * @param level The level to set.
     */
    public void setLevel(String level) {
        this.level = level;
    }

    /**
     *
     * DateTime
     * @param dateTime The dateTime to set.
     */
    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    /**
     *
     * Source
     * @param source The source to set.
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     *
     * Result
     * @param result The result to set.
     */
    public void setResult(String result) {
        this.result = result;
    }

    /**
     *
     * Detail
     * @param detail The detail to set.
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }
}
