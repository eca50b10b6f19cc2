/*
 * Lets each item compare itself with its replacement and build a change payload.
 */
package com.weldalin.mogu.tool.util.diff;

public interface Differ<T> {

    public boolean areItemsTheSame(T newItem);

    public boolean areContentsTheSame(T newItem);

    public Diffs.Payload getChangePayload(T newItem);
}
