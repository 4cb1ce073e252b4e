/*
 * Describes one log line through a Builder: the constructor takes tag and module, chained setters
 * fill the optional parts, and build wraps the builder. LogUtil reads the tag and level and prints
 * toString, which lays the parts out in a fixed order and skips those left null.
 */
package com.caltanix.sdk.utils.LogUtils.bean;

import com.caltanix.sdk.utils.LogUtils.CGLog;

/**
 * One report line: its tag, module, level and text, with optional type, error code, event
 * params, event tag and method name.
 */
public class CGNormalReportLog {
    /**
     * Module names for the Builder's module argument; they appear in square brackets at the front
     * of the line.
     */
    public static final String CORE_MODULE = "core";
    public static final String ACCOUNT_MODULE = "account";
    public static final String MARKETING_MODULE = "marketing";
    public static final String ADJUST_MODULE = "adjust";

    /**
     * The log keeps the builder itself rather than copying its fields, so setters called on the
     * builder after build also change this log's output.
     */
    private final Builder builder;

    private CGNormalReportLog(Builder builder) {
        this.builder = builder;
    }

    public String getTag() {
        return builder.tag;
    }

    public CGLog.LogLevel getLogLevel() {
        return builder.logLevel;
    }

    @Override
    public String toString() {
        // Order is module, type, event tag, method name, text, error code, params: module "core",
        // type rum, eTag "login", method "init", logs "ok" and code 3 give "[core][rum][login]
        // init: ok errorCode=3".
        StringBuilder line = new StringBuilder("[").append(builder.module).append("]");
        if (builder.logType != null) {
            line.append("[").append(builder.logType).append("]");
        }
        if (builder.eTag != null) {
            line.append("[").append(builder.eTag).append("]");
        }
        if (builder.methodName != null) {
            line.append(" ").append(builder.methodName).append(":");
        }
        // The text is always appended, so a line built without logs ends in "null".
        line.append(" ").append(builder.logs);
        if (builder.errorCode != null) {
            line.append(" errorCode=").append(builder.errorCode);
        }
        if (builder.eventParams != null) {
            line.append(" params=").append(builder.eventParams);
        }
        return line.toString();
    }

    public static class Builder {
        private final String tag;
        private String module;
        /**
         * Lines are debug level unless logLevel is called.
         */
        private CGLog.LogLevel logLevel = CGLog.LogLevel.d;
        private CGLog.LogType logType;
        private String logs;
        /**
         * Boxed so that null means no code was given; the setter takes an int, so 0 counts as a
         * real code and prints.
         */
        private Integer errorCode;
        private String eventParams;
        private String eTag;
        private String methodName;

        public Builder(String tag, String module) {
            this.tag = tag;
            this.module = module;
        }

        public Builder module(String module) {
            this.module = module;
            return this;
        }

        public Builder logLevel(CGLog.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder logType(CGLog.LogType logType) {
            this.logType = logType;
            return this;
        }

        public Builder logs(String logs) {
            this.logs = logs;
            return this;
        }

        public Builder errorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder eventParams(String eventParams) {
            this.eventParams = eventParams;
            return this;
        }

        public Builder eTag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        public Builder methodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public CGNormalReportLog build() {
            return new CGNormalReportLog(this);
        }
    }
}
