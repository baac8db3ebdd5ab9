/*
 * Stand-in for org.simple:androideventbus, which no registry serves: the @Subscriber annotation that
 * EventBus.register looks for. Written from this project's callers.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    /**
     * Has only tag; the library's annotation also has a mode element.
     */
    String tag() default EventBus.DEFAULT_TAG;
}
