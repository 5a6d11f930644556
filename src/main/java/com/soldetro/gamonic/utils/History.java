/*
 * One quiz attempt as QuizActivity stores it in History. Firestore returns the int counts written
 * there as Long and fills these fields through the empty constructor.
 */
package com.soldetro.gamonic.utils;

import com.google.firebase.Timestamp;

public class History {
    public String quizId;
    public Long right, wrong;
    public Timestamp timestamp;

    public History() {
    }

    public String getQuizId() {
        return quizId;
    }

    public Long getRight() {
        return right;
    }

    public Long getWrong() {
        return wrong;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }
}
