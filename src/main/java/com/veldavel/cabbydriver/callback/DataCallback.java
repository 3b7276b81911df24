/*
 * Listener taking an EventType plus a payload; Java picks the Placeholder, String or Object
 * overload by the argument's compile-time type.
 */
package com.veldavel.cabbydriver.callback;

import com.veldavel.cabbydriver.common.EventType;
import com.veldavel.cabbydriver.model.Placeholder;

public interface DataCallback {
    public void onUpdate(EventType eventType, Placeholder placeholder);

    public void onUpdate(EventType eventType, String data);

    public void onUpdate(EventType eventType, Object object);
}
