package com.sellarel.fdroid.mvp.model.api.bean;

/**
 * Carries an answer's data through RxJava, which takes no null: also an empty data (Void).
 */
public class Optional<T> {
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    public T get() {
        return value;
    }
}
