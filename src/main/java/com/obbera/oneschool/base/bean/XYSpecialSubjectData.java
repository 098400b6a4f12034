/*
 * One page of special subjects read from the JSON keys special_subjects and next_cursor, with the
 * cursor offered to paging code through GetNextCursorable.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;
import com.obbera.oneschool.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYSpecialSubjectData implements GetNextCursorable, Serializable {

    private static final long serialVersionUID = -4876583566885665477L;

    @SerializedName("next_cursor")
    private String nextCursor;
    @SerializedName("special_subjects")
    private List<XYSpecialSubject> specialSubjects;

    /**
     * The list starts empty, so an instance built without a special_subjects value yields no
     * subjects rather than null.
     */
    public XYSpecialSubjectData() {
        specialSubjects = new ArrayList<>();
    }

    public List<XYSpecialSubject> getSpecialSubjects() {
        return specialSubjects;
    }

    public void setSpecialSubjects(List<XYSpecialSubject> specialSubjects) {
        this.specialSubjects = specialSubjects;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }


    /**
     * Returns the same field as getNextCursor, so setNextCursor changes what both return.
     */
    @Override
    public String getCursor() {
        return nextCursor;
    }
}
