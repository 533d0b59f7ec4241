/*
 * Holds one page of top-level comments, their child comments and the users they mention, and
 * toComments turns them into a tree. It first gives each child comment its author and reply-target
 * User, then for each top-level comment attaches matching children by parent_id, sets its own
 * users, and sets is_reply. The Comment objects are changed in place and the comments list itself
 * is returned. Calling it again appends every child to its parent a second time.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentSlice implements Serializable {
    public int count;
    public List<Comment> comments;
    public List<Comment> child_comments;
    public List<User> users;

    public CommentSlice() {
        count = 0;
        comments = new ArrayList<>();
        child_comments = new ArrayList<>();
    }

    public List<Comment> toComments(String selfId, Long selfCommentId) {
        for (Comment childComment : child_comments) {
            // users must be non-null here, because size() is called on it; the constructor leaves
            // it unset. An empty user_id skips the lookup. The loop does not stop at the first
            // match, so if ids repeat, the last matching user is kept.
            if (!childComment.user_id.equals("") && users.size() > 0) {
                for (User user : users) {
                    if (childComment.user_id.equals(user.getId())) {
                        childComment.user = user;
                    }
                }
            }

            if (!childComment.reply_to.equals("") && users.size() > 0) {
                for (User user : users) {
                    if (childComment.reply_to.equals(user.getId())) {
                        childComment.reply = user;
                    }
                }
            }
        }

        for (Comment comment : this.comments) {
            if (child_comments.size() > 0) {
                //填充childcomments
                for (Comment childComment : child_comments) {
                    // Long.equals compares values, so large ids still match; comment.id must be
                    // non-null.
                    if (comment.id.equals(childComment.parent_id)) {
                        childComment.parent_user_id = comment.user_id;
                        // When reply_to is empty, is_reply keeps its earlier value, which the
                        // constructor sets to false.
                        if (!childComment.reply_to.equals("")) {
                            // A child is a plain answer to its parent (is_reply false) only when
                            // it replies to the parent's author and its reply_id equals the
                            // parent's id. For example, with parent id 10 by user A, a child with
                            // reply_to A and reply_id 10 gives false, while reply_to B gives true.
                            // reply_id must be non-null whenever reply_to is set.
                            if (childComment.reply_to.equals(childComment.parent_user_id) && childComment.reply_id.equals(comment.id)) {
                                childComment.is_reply = false;
                            } else {
                                childComment.is_reply = true;
                            }
                        }
                        // Children whose parent_id matches no comment on this page are never
                        // attached to any parent.
                        comment.child_comments.add(childComment);
                    }
                }
            }

            if (users.size() > 0) {
                for (User user : users) {
                    if (comment.user_id.equals(user.getId())) {
                        comment.user = user;
                    }
                }
            }

            if (!comment.reply_to.equals("")) {
                if (users.size() > 0) {
                    for (User user : users) {
                        if (comment.reply_to.equals(user.getId())) {
                            comment.reply = user;
                        }
                    }
                }

                // For top-level comments, the caller's own id and comment id are the reference. A
                // comment that replies to selfId on selfCommentId is not marked as a reply, and
                // any other comment with a reply_to is marked. reply_id must be non-null whenever
                // reply_to is set.
                if (comment.reply_to.equals(selfId) && comment.reply_id.equals(selfCommentId)) {
                    comment.is_reply = false;
                } else {
                    comment.is_reply = true;
                }
            }
        }
        // Returns the same list instance, now with users and children filled in.
        return this.comments;
    }
}
