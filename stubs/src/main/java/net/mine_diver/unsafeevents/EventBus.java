// Stand-in for UnsafeEvents' event bus: registers a class's static and instance @EventListener methods
// and posts an event to every listener whose parameter type accepts it.
package net.mine_diver.unsafeevents;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.mine_diver.unsafeevents.listener.EventListener;

public final class EventBus {
    private final List<Object[]> listeners = new ArrayList<>();
    private final List<String> handled = new ArrayList<>();

    public void register(Class<?> type) throws ReflectiveOperationException {
        Object instance = null;
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(EventListener.class) || method.getParameterCount() != 1) {
                continue;
            }
            if (!Modifier.isStatic(method.getModifiers()) && instance == null) {
                instance = type.getDeclaredConstructor().newInstance();
            }
            method.setAccessible(true);
            listeners.add(new Object[] {method, Modifier.isStatic(method.getModifiers()) ? null : instance});
        }
    }

    /**
     * Listeners run in registration order and phase() is never read here; the UnsafeEvents bus
     * orders listeners by phase and priority.
     */
    public <T> T post(T event) {
        for (Object[] listener : listeners) {
            Method method = (Method) listener[0];
            if (!method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                method.invoke(listener[1], event);
            } catch (InvocationTargetException exception) {
                throw new RuntimeException(exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
            handled.add(method.getDeclaringClass().getSimpleName() + "." + method.getName()
                    + "(" + event.getClass().getSimpleName() + ")");
        }
        return event;
    }

    /** What each post reached, as "Class.method(Event)", in order. */
    public List<String> handled() {
        return handled;
    }
}
