/*
 * Data holder for one comment: its author, timestamp, optional parent, type and status. Two
 * comments are the same when their keys match. createPlaceholder makes a row marked by type -1.
 * copyFrom overwrites every field from another comment.
 */
package com.syvano;

/**
 * Comment entry; equality and the hash code depend only on key.
 */
public class Comment {

    public String key = "";
    public String text = "";
    public User user;
    public long timestamp = 0;
    public Comment parent;
    public int type;
    public int status = 0;

    public static Comment createPlaceholder(){
        Comment comment = new Comment();
        // -1 marks the "view more" placeholder row
        comment.type = -1;
        return comment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Comment comment1 = (Comment) o;

        // True when both keys are null or both are equal.
        return !(key != null ? !key.equals(comment1.key) : comment1.key != null);
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

    /**
     * Copies references, so user and parent are shared with the source; a null argument throws.
     * Returns this for chaining.
     */
    public Comment copyFrom(Comment comment) {
        this.key = comment.key;
        this.user = comment.user;
        this.timestamp = comment.timestamp;
        this.text = comment.text;
        this.parent = comment.parent;
        this.type = comment.type;
        this.status = comment.status;
        return this;
    }
}
