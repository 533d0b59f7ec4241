package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * A job category (or one job of it): its id and name, the jobs under it (right), and whether it
 * is picked on the page.
 */
public class JobBean {
    public String id;
    public String name;
    public List<JobBean> right;
    public boolean isSelected;
}
