package com.zalrorel.winkchat.model.beans.wapper;

/**
 * Reply to deleting or updating a moment; the app reads none of its fields.
 */
public class DeleteMomentWarpper {
}
