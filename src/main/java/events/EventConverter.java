/*
 * Converts between the two tracing event kinds, MessageEvent and PacketEvent, in both directions.
 * Each method returns its argument unchanged when it already has the target type. Otherwise it
 * rebuilds the event through the target's builder, mapping the direction and copying payload,
 * timestamp and length.
 */
package events;

import check.Preconditions2;

import tracing.Event;
import tracing.MessageEvent;
import tracing.PacketEvent;

/**
 * 不同事件之间的转换
 */
public final class EventConverter {

    public static MessageEvent toMessageEvent(Event event) {
        Preconditions2.checkNotNull(event, "event");
        if (event instanceof MessageEvent) {
            return (MessageEvent) event;
        }
        // Any Event that is neither kind fails this cast with a ClassCastException.
        PacketEvent p = (PacketEvent) event;
        // Only RECV maps to RECEIVED; any other packet direction becomes SENT.
        return MessageEvent.create(
                        p.getDirection() == PacketEvent.Direction.RECV
                                ? MessageEvent.Direction.RECEIVED
                                : MessageEvent.Direction.SENT,
                        p.getPayload())
                .timestamp(p.getTimestamp())
                .length(p.getLength())
                .build();
    }

    public static PacketEvent toPacketEvent(Event event) {
        Preconditions2.checkNotNull(event, "event");
        if (event instanceof PacketEvent) {
            return (PacketEvent) event;
        }
        MessageEvent m = (MessageEvent) event;
        // Only RECEIVED maps to RECV; every other direction becomes SENT.
        return PacketEvent.create(
                        m.getDirection() == MessageEvent.Direction.RECEIVED
                                ? PacketEvent.Direction.RECV
                                : PacketEvent.Direction.SENT,
                        m.getPayload())
                .timestamp(m.getTimestamp())
                .length(m.getLength())
                .build();
    }

}
