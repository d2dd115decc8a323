/*
 * Pairs a subscriber object with one handler method and a priority. Two subscriptions are equal
 * when they hold the very same target object and equal handler methods.
 */
package com.tuya.smart.common;

final class Subscription {
    final Object target;
    final SubscriberMethod subscriberMethod;
    /**
     * Whether this subscription is still active; set to true on creation.
     */
    volatile boolean active;

    final int priority;

    Subscription(Object subscriber, SubscriberMethod subscriberMethod, int priority) {
        this.target = subscriber;
        this.subscriberMethod = subscriberMethod;
        this.priority = priority;
        active = true;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Subscription) {
            Subscription otherSubscription = (Subscription) other;
            return target == otherSubscription.target &&
                    subscriberMethod.equals(otherSubscription.subscriberMethod);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the target's hash with the hash of the cached key that
        // SubscriberMethod.ensureKey builds, rather than using the method's own hashCode.
        return target.hashCode() + subscriberMethod.key.hashCode();
    }


}
