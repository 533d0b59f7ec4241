package com.zalrorel.winkchat.model.beans.wapper;

import com.zalrorel.winkchat.model.beans.BaseBean;

/**
 * Reply to deleting or updating a moment; the app reads only ok, which tells that it was done.
 */
public class DeleteMomentWarpper extends BaseBean<Object> {
}
