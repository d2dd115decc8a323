/*
 * Describes one event handler method with its thread mode and event type. Handlers are compared by
 * a text key built on first use from the declaring class, method name and event type, so equal
 * keys mean the same handler signature.
 */
package com.tuya.smart.common;

import com.tuya.sdk.eventbus.ThreadMode;

import java.lang.reflect.Method;

final class SubscriberMethod {
    final Method method;
    final ThreadMode threadMode;
    final Class<?> eventType;


    String key;

    SubscriberMethod(Method method, ThreadMode threadMode, Class<?> eventType) {
        this.method = method;
        this.threadMode = threadMode;
        this.eventType = eventType;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof SubscriberMethod) {
            ensureKey();
            SubscriberMethod otherSubscriberMethod = (SubscriberMethod) other;
            otherSubscriberMethod.ensureKey();
            return key.equals(otherSubscriberMethod.key);
        } else {
            return false;
        }
    }

    /**
     * Builds the key once per instance, for example "com.example.Foo#onEvent(com.example.Bar"; it
     * is synchronized so that concurrent equals calls build a single key.
     */
    private synchronized void ensureKey() {
        if (key == null) {
            StringBuilder builder = new StringBuilder(64);
            builder.append(method.getDeclaringClass().getName());
            builder.append('#').append(method.getName());
            builder.append('(').append(eventType.getName());
            key = builder.toString();
        }
    }

    /**
     * Hashes the Method object rather than the key, so hashing never calls ensureKey.
     */
    @Override
    public int hashCode() {
        return method.hashCode();
    }
}
