package com.duapps.ad.videocache;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the events of the video player, the network and the config puller to the listeners
 * registered for their id, on the thread that dispatches them.
 */
public class EventDispatcher {
    public static final EventDispatcher instance = new EventDispatcher();

    final ConcurrentHashMap<Integer, Set<EventListener>> listeners = new ConcurrentHashMap<>();

    public interface EventListener {
        boolean onEvent(int event, String key, Object data);
    }

    /** What the player tells with a video event: the ad, whether muted or over time, the progress. */
    public static class EventData {
        public Object target;
        public boolean mute;
        public boolean overtime;
        public float progress;
    }

    public void register(int eventId, EventListener listener) {
        // Using putIfAbsent then get means threads registering the same id share one set. A
        // listener added twice is kept once.
        listeners.putIfAbsent(eventId, new CopyOnWriteArraySet<EventListener>());
        listeners.get(eventId).add(listener);
    }

    public void dispatch(int eventId, String key, Object data) {
        Set<EventListener> registered = listeners.get(eventId);
        if (registered != null) {
            for (EventListener listener : registered) {
                // The return value of onEvent is ignored, so every listener hears the event. The
                // copy-on-write set lets listeners register during a dispatch.
                listener.onEvent(eventId, key, data);
            }
        }
    }
}
