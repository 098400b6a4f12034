/*
 * Holds a list of errors and returns the message or code at a position, falling back to "" or 0
 * when the list is null or empty or the position is out of range.
 */
package com.obbera.oneschool.base.data;

import android.text.TextUtils;

import com.obbera.oneschool.base.bean.XYError;
import com.obbera.oneschool.base.define.ErrorCodeTable;

import java.io.Serializable;
import java.util.List;

/**
 * @desc 错误信息
 */

@SuppressWarnings("serial")
public class ErrorData implements Serializable {

    private List<XYError> errors;
    private static final long serialVersionUID = -1133250523128170619L;

    public ErrorData() {
    }

    public ErrorData(List<XYError> errors) {
        this.errors = errors;
    }

    public List<XYError> getErrors() {
        return errors;
    }

    public void setErrors(List<XYError> errors) {
        this.errors = errors;
    }

    public String getErrorMsg() {
        return getErrorMsg(0);
    }

    /**
     * 得到指定位置的错误信息
     */
    public String getErrorMsg(int location) {
        if (errors != null && errors.size() > 0
                && location >= 0 && location < errors.size()) {
            XYError error = errors.get(location);
            // An empty display message falls back to the tip text that ErrorCodeTable gives for
            // the code; for example, with two errors getErrorMsg(2) returns "" and getErrorMsg()
            // reads position 0.
            if (TextUtils.isEmpty(error.getDisplayMessage())) {
                return ErrorCodeTable.getTipsStringByErrorCode(error.getCode());
            } else {
                return error.getDisplayMessage();
            }
        }

        return "";
    }

    /**
     * 得到指定位置的错误码
     */
    public int getErrorCode(int location) {
        if (errors != null && errors.size() > 0
                && location >= 0 && location < errors.size()) {
            return errors.get(location).getCode();
        }

        // The same 0 comes back for a miss and for an error whose code is 0, so callers cannot
        // tell them apart.
        return 0;
    }
}
