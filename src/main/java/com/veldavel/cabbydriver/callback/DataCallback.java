package com.veldavel.cabbydriver.callback;

import com.veldavel.cabbydriver.common.EventType2;
import com.veldavel.cabbydriver.model.Placeholder;

/**
 * Passing a bare null as the second argument is ambiguous, since Placeholder and String overloads
 * both match.
 */
public interface DataCallback {
    public void onUpdate(EventType2 eventType, Placeholder placeholder);

    public void onUpdate(EventType2 eventType, String data);

    public void onUpdate(EventType2 eventType, Object object);
}
