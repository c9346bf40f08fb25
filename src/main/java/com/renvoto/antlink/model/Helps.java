/*
 * Read-only help article: an id, a name and the content, with no setters.
 */
package com.renvoto.antlink.model;

public class Helps {
    private int articleId;
    private String content;
    private String name;

    public int getArticleId() {
        return articleId;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }
}
