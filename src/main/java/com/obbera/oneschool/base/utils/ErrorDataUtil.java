/*
 * Builds an ErrorData whose error list holds exactly one XYError made with its no-argument
 * constructor.
 */
package com.obbera.oneschool.base.utils;

import com.obbera.oneschool.base.bean.XYError;
import com.obbera.oneschool.base.data.ErrorData;

import java.util.ArrayList;
import java.util.List;

public class ErrorDataUtil {
    public static ErrorData createCustomErrorData(String errorStr) {
        ErrorData d = new ErrorData();
        // A new list is made on every call, so returned objects never share an error list.
        List<XYError> errorDetail = new ArrayList<XYError>();
        errorDetail.add(new XYError());
        d.setErrors(errorDetail);
        return d;
    }
}
