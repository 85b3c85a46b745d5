/*
 * Stand-in for the app's event bus. Registered objects receive each event on their methods
 * annotated @Subscriber with the event's tag, private ones too; a method with one parameter is
 * given the event's payload. Events are delivered at once on the poster's thread.
 */
package unnamed;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final List<Object> sSubscribers = new CopyOnWriteArrayList<Object>();

    /**
     * Registering the same object again changes nothing.
     */
    public static void register(Object subscriber, Activity activity) {
        if (!sSubscribers.contains(subscriber)) {
            sSubscribers.add(subscriber);
        }
    }

    public static void post(String tag) {
        post(tag, null);
    }

    public static void post(String tag, Object payload) {
        for (Object subscriber : sSubscribers) {
            for (Method method : subscriber.getClass().getDeclaredMethods()) {
                Subscriber subscription = method.getAnnotation(Subscriber.class);
                if (subscription == null || !subscription.tag().equals(tag)) {
                    continue;
                }
                method.setAccessible(true);
                try {
                    if (method.getParameterTypes().length == 1) {
                        method.invoke(subscriber, payload);
                    } else {
                        method.invoke(subscriber);
                    }
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
