/*
 * Bounded single-producer, single-consumer queue stored in an atomic reference array, where a
 * non-null slot means occupied. offer writes a slot and then advances producerIndex; poll reads
 * its slot, advances consumerIndex and nulls the slot. Indexes grow without wrapping and are
 * masked into the array, and producerLimit is a plain field, so one thread offers and one thread
 * polls.
 */
package util.queue;

import io.reactivex.internal.util.Pow2;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

import io.reactivex.internal.fuseable.SimplePlainQueue;

public final class SpscArrayQueue<E> extends AtomicReferenceArray<E> implements SimplePlainQueue<E> {

    /**
     * Cap on lookAhead, read from a system property with 4096 as the default.
     */
    private static final Integer MAX_LOOKAHEAD_STEP = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
    final AtomicLong producerIndex;
    final int mask;
    final AtomicLong consumerIndex;
    final int lookAhead;
    /**
     * Offers below this index skip the slot check because those slots were already seen to be
     * empty.
     */
    long producerLimit;

    public SpscArrayQueue(final int capacity) {
        // A power-of-two length lets masking replace modulo: capacity 10 gives 16 slots and mask
        // 15.
        super(Pow2.roundToPowerOfTwo(capacity));
        mask = length() - 1;
        producerIndex = new AtomicLong();
        consumerIndex = new AtomicLong();
        // Uses the requested capacity, not the rounded length: capacity 10 gives lookAhead 2.
        lookAhead = Math.min(capacity / 4, MAX_LOOKAHEAD_STEP.intValue());
    }

    int calcIndex(long index) {
        return ((int) index) & mask;
    }

    int calcIndexWithMask(long index, int paramMask) {
        return ((int) index) & paramMask;
    }

    E elementAt(int index) {
        return get(index);
    }

    @Override
    public void clear() {
        while (poll() != null || !isEmpty()) ;
    }

    void soConsumerIndex(long lIndex) {
        consumerIndex.lazySet(lIndex);
    }

    void spElement(int calcIndex, E element) {
        lazySet(calcIndex, element);
    }

    void soProducerIndex(long lIndex) {
        producerIndex.lazySet(lIndex);
    }

    @Override
    public boolean isEmpty() {
        return producerIndex.get() == consumerIndex.get();
    }

    @Override
    public boolean offer(E e) {
        Objects.requireNonNull(e, "Null is not a valid element");

        final int mask = this.mask;

        final long currProducerIndex = producerIndex.get();
        int offset = calcIndexWithMask(currProducerIndex, mask);
        // Look ahead so the free-slot check is not repeated on every offer.
        if (currProducerIndex >= producerLimit) {
            final long look_ahead_producerIndex = currProducerIndex + lookAhead;

            // The consumer frees slots in index order, so an empty slot lookAhead ahead means the
            // slots before it are empty too: at index 0 with lookAhead 4, an empty slot 4 lets
            // offers at 1 to 3 skip the check.
            if (elementAt(calcIndexWithMask(look_ahead_producerIndex, mask)) == null) {
                producerLimit = look_ahead_producerIndex;
            } else {
                // Non-null at the current slot means the queue is full.
                if (elementAt(offset) != null)
                    return false;
            }
        }
        spElement(offset, e);
        soProducerIndex(currProducerIndex + 1);
        return true;
    }

    @Override
    public boolean offer(E v1, E v2) {
        // If the first offer succeeds and the second fails, the first element stays queued and
        // false is returned.
        return offer(v1) && offer(v2);
    }

    @Override
    public E poll() {
        final long currConsumerIndex = consumerIndex.get();
        final int calcIndex = calcIndex(currConsumerIndex);
        final E e = elementAt(calcIndex);
        // Null means nothing is stored at the consumer index.
        if (null == e) {
            return null;
        }
        soConsumerIndex(currConsumerIndex + 1);
        spElement(calcIndex, null);
        return e;
    }
}
