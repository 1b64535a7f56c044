package com.ralmerel.android.server.data;

import java.util.List;

/**
 * One page of a list: count is the total number of items, data holds only this page.
 */
public class ListResult<T> {

    private Long count;
    private List<T> data;

    public Long getCount() {
        return count;
    }

    public List<T> getData() {
        return data;
    }
}
