/*
 * Callback that receives the object raising an event.
 */
package unnamed;

public interface EventListener {
    
    void onEvent(StatefulObject sender);
}
