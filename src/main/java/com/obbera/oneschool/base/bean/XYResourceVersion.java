/*
 * Serializable bean holding two int values, paster and expression, each 0 until set or filled from
 * data with matching field names.
 */
package com.obbera.oneschool.base.bean;

import java.io.Serializable;

public class XYResourceVersion implements Serializable {

    private static final long serialVersionUID = -4738741556829510500L;

    private int paster;
    private int expression;

    public int getPaster() {
        return paster;
    }

    public void setPaster(int paster) {
        this.paster = paster;
    }

    public int getExpression() {
        return expression;
    }

    public void setExpression(int expression) {
        this.expression = expression;
    }
}
