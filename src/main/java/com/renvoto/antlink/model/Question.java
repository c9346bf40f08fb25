/*
 * Read-only pair of an article id and a display name, filled from JSON.
 */
package com.renvoto.antlink.model;

public class Question {
    private int articleId;
    private String name;

    public int getArticleId() {
        return articleId;
    }

    public String getName() {
        return name;
    }
}
