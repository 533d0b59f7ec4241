/*
 * Pairs a user with an action string. Both equality checks compare only the user's id and ignore
 * action.
 */
package com.zalrorel.winkchat.model.beans;

import android.text.TextUtils;

public class PushUserBean {
    public User user;
    public String action;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PushUserBean)) {
            return false;
        } else {
            PushUserBean bean = (PushUserBean) obj;
            // Equal when both users are null, or when both are non-null and their ids match under
            // the null-safe TextUtils.equals.
            return bean.user == null && user == null ||
                    bean.user != null && user != null && TextUtils.equals(bean.user.getId(), user.getId());
        }
    }

    /**
     * With no user, this matches only a null or empty id; for example, equalsId("") is true when
     * user is null.
     */
    public boolean equalsId(String to) {
        return user != null ? TextUtils.equals(user.getId(), to) : TextUtils.isEmpty(to);
    }
}
