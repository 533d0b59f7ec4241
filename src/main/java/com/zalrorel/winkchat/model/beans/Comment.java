/*
 * Serializable comment node with an author, a reply target, like state and a list of child
 * comments; CommentSlice.toComments fills in user, reply, parent_user_id, is_reply and the
 * children.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Comment implements Serializable {
    public Long id;
    public User user;
    public Long reply_id;
    public int created_at;
    public int likes;
    public boolean liked;
    public String user_id = "";
    public String reply_to = "";
    public Boolean is_reply = false;
    public Long parent_id;
    public String parent_user_id;
    public String content = "";
    public List<Comment> child_comments;
    public User reply;
    public int child_count;


    /**
     * Starts with an empty child list and an empty parent_user_id, so toComments can append
     * children without a null check. user_id, reply_to and content also default to empty strings.
     */
    public Comment() {
        liked = false;
        is_reply = false;
        parent_user_id = "";
        child_comments = new ArrayList<>();
    }

}
